/*
 * Shows the signed-in user's fare media in a pull-to-refresh list. It switches among the list,
 * empty, signed-out and network-error views as the injected presenter calls back through the
 * UseTickets.View methods. setFareMediums feeds the adapter, starts a timer that redraws the list,
 * listens on the event bus for QR-ready and force-reload events, and may warn about device clock
 * skew. Every reload path clears the presenter's pass cache before calling fetchPasses. All Rx
 * subscriptions live in one CompositeSubscription that is cleared in onDestroy, while the redraw
 * timer is stopped in onStop and restarted in onStart.
 */
package co.tallato.use_tickets

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.nfc.NfcAdapter
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.TaskStackBuilder
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.OnClick

import co.tallato.CustomerMobileApp
import co.tallato.R
import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.authentication.AuthenticationActivity
import co.tallato.base.BaseMvpFragment
import co.tallato.domain.model.fare_medium.FareMedium
import co.tallato.helpers.ConfHelper
import co.tallato.helpers.RxEventBus
import co.tallato.manage.createOrLinkVirtualCard.CreateOrLinkCardActivity
import co.tallato.nfc.HostCardEmulatorService
import co.tallato.sdk.TallatoSDK
import co.tallato.sdk.Pass
import co.tallato.sdk.R as UR
import co.tallato.securityquestion.SecurityQuestionActivity
import co.tallato.transfer_virtual_card.TransferVirtualCardActivity
import co.tallato.tutorial.TutorialManager
import co.tallato.use_tickets.adapter.UseTicketsAdapterFareMedium
import co.tallato.widgets.CircleBorderImageView
import co.tallato.widgets.swiperefreshlayout.BmSwipeRefreshLayout
import co.tallato.widgets.util.Util
import co.tallato.widgets.util.postDelay

import com.afollestad.materialdialogs.MaterialDialog
import com.tbruyelle.rxpermissions.RxPermissions

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

import timber.log.Timber

class FareMediumFragment : BaseMvpFragment<UseTickets.View, UseTickets.Presenter>(), UseTickets.View {

    /**
     * Read once from config in onViewCreated; together with the presenter's canTransferVirtualCard
     * it decides whether the transfer button appears in the empty state.
     */
    private var transferVirtualCardEnabled: Boolean = false
    @Inject lateinit var configHelper: ConfHelper

    @BindView(R.id.fare_medium_recycler_view)
    lateinit var fareMediumRecycler: RecyclerView

    @BindView(R.id.swipeRefreshLayout)
    lateinit var swipeRefreshLayout: BmSwipeRefreshLayout

    @BindView(R.id.ll_no_virtual_fare_medium)
    lateinit var linearLayoutNoVirtualFareMedium: LinearLayout

    @BindView(R.id.loginParentLinearLayout)
    lateinit var linearLayoutNotLoggedIn: LinearLayout

    @BindView(R.id.loginLinearLayout)
    lateinit var linearLayoutNoLoggedInText: LinearLayout

    @BindView(R.id.ll_network_connectivity_error_view)
    lateinit var linearLayoutNetworkDown: LinearLayout

    @BindView(R.id.ll_no_network_texts)
    lateinit var linearLayoutNoNetworkText: LinearLayout

    @BindView(R.id.btn_retry)
    lateinit var buttonRetry: Button

    @BindView(R.id.btn_use_tickets_no_fare_medium)
    lateinit var buttonNoFareMedium: Button

    @BindView(R.id.btn_use_tickets_sign_in)
    lateinit var buttonSignIn: Button

    @BindView(R.id.loginMessage)
    lateinit var loginMessage: TextView

    @BindView(R.id.transferVirtualCardButton)
    lateinit var buttonTransferCard: Button

    @Inject lateinit var eventBus: RxEventBus

    private lateinit var fareMediumAdapter: UseTicketsAdapterFareMedium

    /**
     * Listener for InitQrCodeReady events that raises the screen to full brightness; it is dropped
     * by showLoading and recreated by setFareMediums.
     */
    private var initQrSubscription: Subscription? = null

    /**
     * Holds every Rx subscription this fragment makes, so the single clear in onDestroy
     * unsubscribes them all.
     */
    private var subscriptions = CompositeSubscription()

    /**
     * Periodic redraw timer; it runs only between a successful load (or onStart with data) and
     * onStop.
     */
    private var refreshTimerSubscription: Subscription? = null

    /**
     * Stays true once the clock-skew alert is shown, so the alert appears at most once per
     * fragment instance.
     */
    private var timeSyncAlertShown = false
    private var refreshClickSubscription: Subscription? = null
    private var notificationsListener: UseTicketsUIComponent.NotificationsListener? = null
    @Inject lateinit var useTicketsPresenter: UseTickets.Presenter

    /**
     * Last list passed to setFareMediums; onStart uses its first element to restart the timer
     * after the fragment returns to the foreground.
     */
    private var fareMediums = listOf<FareMedium>()

    @Inject lateinit var sharedPreferences: SharedPreferences

    @Inject lateinit var analyticsPlatformAdapter: AnalyticsPlatformAdapter
    @Inject lateinit var tutorialManager: TutorialManager

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        try {
            // The host activity must implement NotificationsListener, because unread counts are
            // forwarded to it; any other host fails here at attach time with a message naming the
            // activity.
            notificationsListener = activity as UseTicketsUIComponent.NotificationsListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement NavigateAwayReason and NotificationListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // FLAG_SECURE is set on the whole host window before the view is built, keeping its
        // contents out of screenshots and non-secure displays; nothing in this class clears it.
        activity?.window?.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setSwipeRefreshLayoutColorSchemes()
        initSwipeRefreshLayout()
        // The host is cast to UseTicketsActivity for RxPermissions; the grant result is only
        // logged, and the subscription joins the composite so onDestroy cancels it.
        subscriptions.add(RxPermissions(activity as UseTicketsActivity)
            .request("android.permission.ACCESS_FINE_LOCATION")
            .subscribe { granted ->
                Timber.tag("TAG").d("Permission $granted")
            })
        fareMediumRecycler.layoutManager = LinearLayoutManager(activity)
        fareMediumAdapter = UseTicketsAdapterFareMedium(activity)
        fareMediumRecycler.adapter = fareMediumAdapter
        transferVirtualCardEnabled = confHelper.isTransferVirtualCardEnabled
        // When the config asks for fare wording, the signed-out message is swapped for the fare
        // variant.
        if (confHelper.useWordingFare) {
            loginMessage.text = getString(R.string.use_tickets_popup_signin_to_view_your_ticket_fare)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_fare_medium
    }

    override fun getActivityContext(): Context {
        // Throws if called while detached, so presenter calls that need a context must happen
        // while attached.
        return activity!!
    }

    override fun onDestroy() {
        // Subscriptions are cleared before presenter cleanup, so no event-bus or timer callback
        // can reach views after teardown starts.
        subscriptions.clear()
        useTicketsPresenter.cleanUp(activity)
        super.onDestroy()
    }

    override fun onInject() {
        CustomerMobileApp.component.inject(this)
    }

    @OnClick(R.id.btn_use_tickets_no_fare_medium)
    fun onNoFareMediumClick() {
        // Opens CreateOrLinkCardActivity with its declared parent stack, then finishes this
        // activity so it does not stay behind on the back stack.
        if (activity != null) {
            activity?.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
            val intentBuilder = TaskStackBuilder.create(getActivityContext())
            intentBuilder.addNextIntentWithParentStack(Intent(activity, CreateOrLinkCardActivity::class.java))
            intentBuilder.startActivities()
            activity?.finish()
        }
    }

    @OnClick(R.id.btn_use_tickets_sign_in)
    fun onSignInClick() {
        val signInIntent = Intent(context, AuthenticationActivity::class.java)
        // The origin extra tells the authentication screen where it was opened from; this activity
        // then finishes.
        signInIntent.putExtra("origin", "use_tickets")
        startActivity(signInIntent)
        activity?.finish()
    }

    override fun onStart() {
        super.onStart()
        // Only runs when an earlier load returned data. The rate comes from the first medium's
        // barcode payload, else from config; for example, a payload rate of 30 gives a redraw
        // every 30 s, and a missing payload falls back to qrCodeRefreshRate.
        if (fareMediums.isNotEmpty()) {
            fareMediumAdapter.notifyDataSetChanged()
            val refreshRate = (fareMediums.first().barcodePayloadV2?.refreshRate?.toLong()
                    ?: configHelper.qrCodeRefreshRate)
            invalidateRefreshTimer(refreshRate)
            setUpInitQrLoadSubscription()
        }
    }

    override fun onStop() {
        // Clears the NFC payload and stops the timer while the screen is hidden; the QR and
        // force-reload listeners stay alive until onDestroy.
        resetNFCData()
        unSubscribeTimer()
        super.onStop()
    }

    @OnClick(R.id.transferVirtualCardButton)
    fun onTransferVirtualCardClick() {
        // The transfer dialog is offered only when online; otherwise the connection error dialog
        // is shown instead.
        if (isOnline()) {
            MaterialDialog.Builder(context!!)
                .title(getString(R.string.transfer_existing_virtual_card)).titleColor(Color.BLACK)
                .content(getString(R.string.msg_transfer_virtual_card_alert))
                .positiveText(getString(R.string.continuee)).positiveColor(confHelper.accentThemeBacgroundColor)
                .onPositive(MaterialDialog.SingleButtonCallback { dialog, _ ->
                    dialog.dismiss()
                    val intent = Intent(activity, TransferVirtualCardActivity::class.java)
                    // Request code 100 is the one onActivityResult matches for a finished
                    // transfer.
                    startActivityForResult(intent, 100)
                })
                .negativeText(getString(R.string.popup_cancel)).negativeColor(confHelper.collectionThemePrimaryTextColor)
                .onNegative(MaterialDialog.SingleButtonCallback { dialog, which ->
                    dialog.dismiss()
                }).show()
        } else {
            connectionErrorDialog()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A successful transfer hides the empty state, shows loading, forces the presenter's
        // online flag on and reloads from a cleared cache; other results for 100 are ignored, and
        // other codes go to super.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                hideFareMediumEmptyState()
                showLoading()
                useTicketsPresenter.isOnline = true
                useTicketsPresenter.clearPassCache()
                fetchPasses()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onResume() {
        super.onResume()
        if (TallatoSDK.isLoggedIn()) {
            // The analytics event fires one second after resume and only for signed-in users;
            // notifications are reloaded on every resume regardless.
            postDelay(1000) {
                analyticsPlatformAdapter.useScreenDisplayed()
            }
        }
        presenter?.loadNotifications()
    }

    override fun onOffline() {
        // Called when connectivity is lost; the spinner is stopped first in every branch.
        swipeRefreshLayout.isRefreshing = false
        if (TallatoSDK.isLoggedIn()) {
            // With nothing loaded and the fragment started, the presenter is asked for AVAILABLE
            // passes using empty arguments. If the adapter is still empty 500 ms later, the empty
            // view is shown.
            if (fareMediumAdapter.isEmpty() && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                useTicketsPresenter.loadContent(PassType.AVAILABLE, "", "", "")
                Handler().postDelayed(Runnable {
                    if (fareMediumAdapter.isEmpty()) {
                        showNoVirtualFareMediumView()
                    }
                }, 500)
            } else {
                // With data already shown, the list is just redrawn so rows can reflect the
                // offline state.
                fareMediumAdapter.notifyDataSetChanged()
            }
        } else {
            showLoginView()
        }
    }

    private fun fetchPasses() {
        // Single entry point for every reload path: signed-in users load from the presenter, and
        // everyone else sees the login view.
        if (TallatoSDK.isLoggedIn()) {
            useTicketsPresenter.loadContent()
        } else {
            showLoginView()
        }
    }

    private fun hideFareMediumEmptyState() {
        linearLayoutNoVirtualFareMedium.visibility = View.INVISIBLE
    }

    private fun showLoginView() {
        linearLayoutNotLoggedIn.visibility = View.VISIBLE
        linearLayoutNoVirtualFareMedium.visibility = View.INVISIBLE
        linearLayoutNetworkDown.visibility = View.INVISIBLE
        // Accessibility focus moves to the signed-out text, which is also announced so
        // screen-reader users learn why the list is gone.
        linearLayoutNoLoggedInText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        linearLayoutNoLoggedInText.announceForAccessibility(getString(R.string.you_are_signed_out))
    }

    override fun onOnline() {
        // Connectivity changes while stopped are ignored; a reload happens only when the fragment
        // is at least STARTED.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            useTicketsPresenter.clearPassCache()
            fetchPasses()
        }
    }

    private fun initSwipeRefreshLayout() {
        swipeRefreshLayout.setOnRefreshListener {
            // Unlike the other reload paths, which force the flag to true, pull-to-refresh sets
            // the presenter's online flag from actual connectivity.
            useTicketsPresenter.isOnline = isOnline()
            useTicketsPresenter.clearPassCache()
            fetchPasses()
        }
    }

    override fun showLoading() {
        swipeRefreshLayout.isRefreshing = true
        // Brightness returns to the system value, and the QR listener is dropped so a stale QR
        // event cannot raise brightness until setFareMediums subscribes again.
        setUpBrightness(Util.getSystemBrightness(activity))
        removeQrCodeLoadedSubscription()
    }

    override fun setSwipeRefreshingState() {
        TODO("Not yet implemented")
    }

    override fun setUnreadNotificationsCount(unreadNotificationsCount: Int) {
        notificationsListener?.onUnreadNotificationsCountChanged(unreadNotificationsCount)
    }

    override fun hideLoading() {
        swipeRefreshLayout.isRefreshing = false
    }

    override fun showNoVirtualFareMediumView() {
        linearLayoutNoVirtualFareMedium.visibility = View.VISIBLE
        // Focus is moved to the empty view after a 5 s delay, leaving time for other announcements
        // first.
        Handler().postDelayed(Runnable {
            linearLayoutNoVirtualFareMedium.isFocusable = true
            linearLayoutNoVirtualFareMedium.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        }, 5000)
        // The transfer button needs both the config flag and the presenter's permission; only in
        // that case can config hide the create button as well.
        if (transferVirtualCardEnabled && useTicketsPresenter.canTransferVirtualCard) {
            buttonTransferCard.visibility = View.VISIBLE
            if (configHelper.shouldHideCreateButton) {
                buttonNoFareMedium.visibility = View.GONE
            }
        }
        if (isOnline()) {
            useTicketsPresenter.checkIfSecurityQuestionsAreAnswered()
        }
    }

    override fun updateFareMedium(fareMedium: FareMedium?) {
        // A null medium is ignored; a non-null one also hides the network-down view, since data
        // has arrived.
        if (fareMedium != null) {
            linearLayoutNetworkDown.visibility = View.INVISIBLE
            fareMediumAdapter.updateFareMedium(fareMedium)
        }
    }

    override fun localPassesLoaded(size: Int, passes: MutableList<Pass>?) {
    }

    override fun cloudPassesLoaded() {
    }

    override fun hideRefreshIndicatorIfCloudLoaded() {
    }

    override fun onPassVPTDownloaded(updatedPass: Pass) {
    }

    override fun onLoadingStarted() {
    }

    override fun getPassFromAdapterWithUuid(passUUID: String?): Pass? {
        return null
    }

    override fun setSwipeRefreshingFalse() {
    }

    override fun showSessionExpiredErrorDialog(message: String?) {
    }

    override fun showDeviceLostOrStolenError() {
    }

    override fun showCreditPassDialog(isSuccess: Boolean, message: String?) {
    }

    override fun setDeviceAvailablePasses(availablePasses: MutableList<Pass>) {
    }

    override fun setActivePasses(activePasses: MutableList<Pass>) {
    }

    override fun setBackgroundThemeColors() {
        linearLayoutNoVirtualFareMedium.setBackgroundColor(confHelper.backgroundThemeBackgroundColor)
        linearLayoutNetworkDown.setBackgroundColor(confHelper.backgroundThemeBackgroundColor)
    }

    override fun setAccentThemeColors() {
        // The image is not bound through BindView, so it is looked up here; if the view is not
        // created yet the tint is skipped.
        val imageNoFare = view?.findViewById<CircleBorderImageView>(R.id.imageViewNoFareMedium)
        imageNoFare?.imageTintList = ColorStateList.valueOf(confHelper.backgroundThemeAccentColor)
        buttonSignIn.setTextColor(confHelper.backgroundThemeSecondaryTextColor)
        buttonSignIn.backgroundTintList = ColorStateList.valueOf(confHelper.backgroundThemeAccentColor)
        buttonRetry.setTextColor(confHelper.backgroundThemeSecondaryTextColor)
        buttonRetry.backgroundTintList = ColorStateList.valueOf(confHelper.backgroundThemeAccentColor)
    }

    override fun setDataThemeColors() {
    }

    override fun showDeviceTimeErrorDialog() {
        super.showDeviceTimeErrorDialog()
        // After the base class shows the device-time dialog, the login view replaces the list.
        showLoginView()
    }

    override fun enforceSecurityQuestions() {
        val intent = Intent(context, SecurityQuestionActivity::class.java)
        startActivity(intent)
    }

    override fun loadPassesOnExpiration() {
        // Do nothing
    }

    override fun createPresenter(): UseTickets.Presenter {
        return useTicketsPresenter
    }

    override fun setUnlimitedPasses(activePasses: MutableSet<Pass>) {
        // Do nothing
    }

    override fun setAvailablePasses(availablePasses: MutableList<Pass>) {
        // Do nothing
    }

    override fun setRecentActivePasses(passes: MutableList<Pass>?) {
        // Do nothing
    }

    override fun closeSession() {
        // Do nothing
    }

    override fun showCloudPassesErrorDialog() {
    }

    override fun onRefresh() {
        // Do nothing
    }

    override fun defaultError(message: String) {
        // A blank message is replaced by a generic string for the dialog, but analytics still
        // receives the original message, even when it is blank.
        showDefaultErrorDialog(if (message.isBlank()) getString(UR.string.something_went_wrong) else message)
        analyticsPlatformAdapter.fareMediumsLoaded("failure", message)
    }

    override fun setFareMediums(fareMedia: MutableList<FareMedium>) {
        // The empty state is hidden only for a non-empty list; an empty list does not show it
        // here.
        if (isFareMediumNotEmpty(fareMedia)) {
            hideFareMediumEmptyState()
        }
        fareMediums = fareMedia
        fareMediumAdapter.addFareMedia(fareMedia)
        // The timer, QR listener, reload listener and clock check start only when the list is
        // non-empty, the first medium's state is not 2, and the fragment is at least STARTED.
        if (fareMedia.isNotEmpty() && fareMedia.first().state != 2 && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            var refreshRate = (fareMedia.first().barcodePayloadV2?.refreshRate?.toLong()
                    ?: configHelper.getQrCodeRefreshRate())
            // The timer uses the refresh rate; any barcode expiration below replaces it only for
            // the clock-skew comparison.
            invalidateRefreshTimer(refreshRate)
            setUpInitQrLoadSubscription()
            observeRefreshClickEvent()
            // A non-zero barcode expiration replaces the refresh rate for the time sync check
            val barcodePayload = fareMedia.first().barcodePayloadV2
            if (barcodePayload?.barcodeExpiration != null && barcodePayload.barcodeExpiration != 0L) {
                refreshRate = barcodePayload.barcodeExpiration!!
            }

            // The stored difference is in milliseconds and is read as an Int with default 0, so a
            // missing key never triggers the alert. For example, 45000 ms becomes 45 s, which
            // exceeds a 30 s limit and shows the alert; a negative difference never does.
            val diff = sharedPreferences.getInt("server_time_diff", 0)
            // The alert also needs the config switch, network access and no earlier alert in this
            // instance, and it is posted 500 ms later.
            if (configHelper.shouldShowTimeSyncAlert() && (diff / 1000) > refreshRate && !timeSyncAlertShown && isOnline()) {
                timeSyncAlertShown = true
                postDelay(500) {
                    showInfoDialog(R.string.device_time_error, R.string.fare_medium_time_inconsistent_alert_message, R.string.ok)
                }
            }
        }
        if (isOnline()) {
            // On every successful load while online, the presenter checks whether the security
            // questions have been answered.
            useTicketsPresenter.checkIfSecurityQuestionsAreAnswered()
        }
        analyticsPlatformAdapter.fareMediumsLoaded("success", "")
    }

    private fun setUpInitQrLoadSubscription() {
        // The previous listener is cancelled and removed before subscribing again, so repeated
        // loads do not stack brightness handlers.
        initQrSubscription?.unsubscribe()
        subscriptions.remove(initQrSubscription)
        initQrSubscription = eventBus.observeEvents(UseTicketsEvents.InitQrCodeReady::class.java)?.onBackpressureDrop()
            ?.subscribe({
                // 1F sets the window to full brightness while a QR code is ready.
                setUpBrightness(1F)
            }) {
                Timber.e(it)
            }
        subscriptions.add(initQrSubscription)
    }

    private fun removeQrCodeLoadedSubscription() {
        setUpBrightness(Util.getSystemBrightness(activity))
        // Unsubscribes and removes the listener only when one exists and is still active, so
        // repeated loading calls are harmless.
        if (initQrSubscription != null && !initQrSubscription!!.isUnsubscribed) {
            initQrSubscription?.unsubscribe()
            subscriptions.remove(initQrSubscription)
        }
    }

    private fun invalidateRefreshTimer(refreshRate: Long) {
        // A rate of zero or less returns early and leaves any running timer untouched; for
        // example, a config rate of 0 means no periodic redraw.
        if (refreshRate <= 0) return
        unSubscribeTimer()
        // interval first emits after one full period, then every period, on the main thread, where
        // each tick rebinds all rows.
        refreshTimerSubscription = Observable.interval(refreshRate, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .onBackpressureDrop()
                .subscribe({
                    fareMediumAdapter.notifyDataSetChanged()
                }) {
                    Timber.e(it)
                }
        subscriptions.add(refreshTimerSubscription)
    }

    private fun observeRefreshClickEvent() {
        refreshClickSubscription?.unsubscribe()
        subscriptions.remove(refreshClickSubscription)
        // A ForceReload event from the event bus triggers the same loading sequence as a
        // successful transfer.
        refreshClickSubscription = eventBus.observeEvents(UseTicketsEvents.ForceReload::class.java)?.onBackpressureDrop()
            ?.subscribe({
                showLoading()
                useTicketsPresenter.isOnline = true
                useTicketsPresenter.clearPassCache()
                fetchPasses()
            }) {
                Timber.e(it)
            }
        subscriptions.add(refreshClickSubscription)
    }

    private fun unSubscribeTimer() {
        // The timer is removed from the composite only when it is still active; an already
        // cancelled timer is left alone.
        if (refreshTimerSubscription != null) {
            if (!refreshTimerSubscription?.isUnsubscribed!!) {
                refreshTimerSubscription?.unsubscribe()
                subscriptions.remove(refreshTimerSubscription)
            }
        }
    }

    private fun setSwipeRefreshLayoutColorSchemes() {
        swipeRefreshLayout.setColorSchemeColors(
                confHelper.accentThemeBacgroundColor,
                confHelper.headerThemeAccentColor,
                confHelper.backgroundThemeBackgroundColor,
                confHelper.dataThemeAccentColor)
    }

    private fun isFareMediumNotEmpty(fareMedium: MutableList<FareMedium>): Boolean {
        return fareMedium.size > 0
    }

    private fun resetNFCData() {
        // The payload is reset only when rows exist, host card emulation is enabled in config, and
        // the device has an NFC adapter.
        if (!fareMediumAdapter.isEmpty() && confHelper.isHostCardEmulationEnabled
            && NfcAdapter.getDefaultAdapter(context) != null) {
            sendDataToNFC(null)
        }
    }

    private fun sendDataToNFC(value: ByteArray?) {
        // Does nothing while detached; otherwise the payload goes to HostCardEmulatorService as an
        // intent extra, and null clears it.
        context?.let {
            val intent = Intent(context, HostCardEmulatorService::class.java)
            intent.putExtra(HostCardEmulatorService.BARCODE_PAYLOAD_EXTRA, value)
            it.startService(intent)
        }
    }

    private fun setUpBrightness(brightness: Float) {
        // The attributes must be written back to the window for the new brightness to take effect;
        // detached fragments skip the change.
        if (isAdded() && activity!=null) {
            val layoutParams = activity?.window?.attributes
            layoutParams?.screenBrightness = brightness
            activity?.window?.attributes = layoutParams
        }
    }
}
