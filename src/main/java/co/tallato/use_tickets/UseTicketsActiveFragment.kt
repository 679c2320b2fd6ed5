/*
 * Fills the Active tab by handing most display and loading work to a UseTicketsUIComponent, with
 * the views collected into one EmptyStates bundle, while the injected presenter answers through
 * the UseTickets.View callbacks below. Each refresh (swipe, the refresh button, coming back
 * online, a finished transfer) clears the presenter's pass cache before fetchPasses, which asks
 * for PassType.AVAILABLE passes with status "using". When the user leaves, navigateAwayReason is
 * set; when the fragment pauses, pauseTimeMillis is set. onResume passes both to the UI component,
 * which decides whether to fetch again. setActivePasses fills the adapter and tells the host
 * UseTicketsActivity whether the Active tab should be shown, guarded by unlimitedCallbackCalled.
 */
package co.tallato.use_tickets

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager

import co.tallato.CustomerMobileApp
import co.tallato.MainActivity
import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.authentication.AuthenticationActivity
import co.tallato.base.BaseMvpFragment
import co.tallato.domain.model.fare_medium.FareMedium
import co.tallato.elerts.ElertsUIComponent
import co.tallato.sdk.Pass
import co.tallato.sdk.TallatoSDK
import co.tallato.use_tickets.adapter.UseTicketsAdapterNew

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.bottomsheet.BottomSheetDialog

import javax.inject.Inject

import kotlinx.android.synthetic.main.fragment_active_tickets.*

import org.octa.tallato.R

/**
 * The Active tab: the user's passes in use, on this device and on the server. Pull to refresh
 * reads them again; the host activity also hands it the passes in use that another tab read.
 */
class UseTicketsActiveFragment : BaseMvpFragment<UseTickets.View, UseTickets.Presenter>(), UseTickets.View,
    UseTicketsAdapterNew.ClickListener {

    /**
     * Implemented by the host context: onAttach casts the context to this type, so attaching to a
     * context that does not implement it throws ClassCastException.
     */
    interface NavigateAwayReason {
        fun setNavigateAwayReason(reasonCode: Int, screenName: String)
    }

    /**
     * createPresenter returns this field, so onInject must have run first; reading a lateinit
     * before it is set throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var useTicketsPresenter: UseTickets.Presenter

    @Inject
    lateinit var analyticsPlatformAdapter: AnalyticsPlatformAdapter

    /**
     * These three are set in onViewCreated; any callback that reaches them before the view exists
     * throws for an uninitialised lateinit.
     */
    private lateinit var passesAdapter: UseTicketsAdapterNew
    private lateinit var emptyStates: EmptyStates
    private lateinit var passOptionsSheet: BottomSheetDialog
    /**
     * Only created when isElertSdkEnabled, so showElertsBottomSheet does nothing when that flag is
     * off.
     */
    private var elertsBottomSheet: BottomSheetDialog? = null
    private val uiComponent = UseTicketsUIComponent()
    private val elertsComponent = ElertsUIComponent()
    /**
     * The current progress dialog; each show method dismisses the previous one first, so at most
     * one of these dialogs is kept open.
     */
    private var progressDialog: MaterialDialog? = null
    private var navigateAwayReasonListener: NavigateAwayReason? = null

    /** Why the user last left the tab (see UseTicketsUIComponent.onResume); -1 for none. */
    private var navigateAwayReason = -1
    /**
     * Holds Long.MAX_VALUE until the first onPause, so the first onResume passes that value to the
     * UI component rather than a real pause time.
     */
    private var pauseTimeMillis = Long.MAX_VALUE

    /**
     * Whether passes in use have come since the start or the last refresh of the Available tab;
     * the first that come choose the tab shown (Active when there are some, else Available).
     */
    private var unlimitedCallbackCalled = false

    override fun onInject() {
        CustomerMobileApp.component.inject(this)
    }

    override fun getLayoutRes(): Int = R.layout.fragment_active_tickets

    override fun createPresenter(): UseTickets.Presenter = useTicketsPresenter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The same host also receives the sign-in reason through this listener.
        navigateAwayReasonListener = context as NavigateAwayReason
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emptyStates = EmptyStates(
            activeTicketsText = active_tickets_text,
            activeTicketsLayout = active_tickets_recycler_view,
            linearLayoutLogin = loginParentLinearLayout,
            loadingUseTickets = ll_loading_use_tickets,
            linearLayoutNetworkDown = ll_network_connectivity_error_view,
            linearLayoutNoTickets = ll_no_tickets,
            linearLayoutNoLoggedInText = loginLinearLayout,
            linearLayoutNoNetworkText = ll_no_network_texts,
            linearLayoutNoTicketsText = ll_no_tickets_text
        )
        uiComponent.setSwipeRefreshLayoutColorSchemes(swipeRefreshLayout, confHelper)
        // Clearing the cache first makes fetchPasses read the passes again rather than showing the
        // cached list.
        swipeRefreshLayout.setOnRefreshListener {
            useTicketsPresenter.clearPassCache()
            fetchPasses()
        }
        passOptionsSheet = BottomSheetDialog(requireActivity())
        // The "active" tag and the transfer flag decide how the shared options sheet is set up for
        // this tab.
        uiComponent.setupBottomSheet(passOptionsSheet, requireActivity(), this, "active", confHelper.isEnableTransferPassInUseTicket)
        if (confHelper.isElertSdkEnabled) {
            elertsBottomSheet = BottomSheetDialog(requireActivity())
            // The sheet is assigned on the line above, so the !! does not fail here.
            elertsComponent.setupElertsBottomSheet(elertsBottomSheet!!, requireActivity(), this)
        }

        uiComponent.initialisePresenter(useTicketsPresenter)
        passesAdapter = UseTicketsAdapterNew(activity)
        // The Active tab pairs PassType.AVAILABLE with STATUS_USING, the same pair that
        // fetchPasses and onOffline use.
        uiComponent.initialiseAdapterAndAttachToRecycler(LinearLayoutManager(activity), active_tickets_recycler_view,
            passesAdapter, PassType.AVAILABLE, this)

        btn_retry.setOnClickListener { refreshNetworkActivity() }
        btn_refresh_tickets.setOnClickListener {
            useTicketsPresenter.clearPassCache()
            fetchPasses()
        }
        btn_buy_tickets_no_tickets.setOnClickListener {
            // Set before leaving so that the next onResume sees reason 2 (buy tickets).
            navigateAwayReason = NAVIGATE_AWAY_REASON_BUY_TICKETS
            uiComponent.onBuyTicketsButtonClick(analyticsPlatformAdapter, activity as UseTicketsActivity)
        }
        btn_use_tickets_sign_in.setOnClickListener { signIn() }

        UseTicketsAccessibility.announceForAccessibility(ll_no_tickets_text, getString(R.string.use_tickets_you_have_no_active_tickets))
        UseTicketsAccessibility.announceForAccessibilityEmptyStates(requireActivity(), ll_no_network_texts, loginLinearLayout)
    }

    override fun onResume() {
        super.onResume()
        // The UI component gets the pause time, the reason and fetchPasses as the reload it may
        // run; the reason is then reset to -1, so it counts for one resume only.
        uiComponent.onResume(pauseTimeMillis, navigateAwayReason, useTicketsPresenter, swipeRefreshLayout) { fetchPasses() }
        navigateAwayReason = -1
    }

    override fun onPause() {
        super.onPause()
        // Recorded here and read by the next onResume.
        pauseTimeMillis = System.currentTimeMillis()
    }

    override fun onDestroy() {
        useTicketsPresenter.cleanUp(activity)
        super.onDestroy()
    }

    override fun onOnline() {
        useTicketsPresenter.clearPassCache()
        fetchPasses()
    }

    override fun onOffline() {
        uiComponent.onOffline(passesAdapter, useTicketsPresenter, PassType.AVAILABLE, STATUS_USING, emptyStates,
            activity as UseTicketsActivity)
    }

    override fun setAccentThemeColors() {
    }

    override fun setBackgroundThemeColors() {
    }

    override fun setDataThemeColors() {
    }

    /**
     * Casting activity to UseTicketsActivity throws if the fragment is detached (activity is null)
     * or has another host.
     */
    private fun fetchPasses() {
        uiComponent.fetchPasses(PassType.AVAILABLE, STATUS_USING, useTicketsPresenter, activity as UseTicketsActivity, emptyStates)
    }

    private fun signIn() {
        // The reason is kept here for onResume and also sent to the host, tagged "active".
        navigateAwayReason = NAVIGATE_AWAY_REASON_SIGN_IN
        navigateAwayReasonListener?.setNavigateAwayReason(NAVIGATE_AWAY_REASON_SIGN_IN, "active")
        // With native authentication the host is finished after AuthenticationActivity starts.
        // Otherwise MainActivity is started for a result with request code 1 through the activity,
        // so that result goes to the activity and not to this fragment.
        if (confHelper.isAuthenticationNative) {
            startActivity(Intent(activity, AuthenticationActivity::class.java).putExtra("origin", "use_tickets"))
            activity?.finish()
        } else {
            activity?.startActivityForResult(Intent(activity, MainActivity::class.java), 1)
        }
    }

    /** The reason is kept until the tab comes back (onResume). */
    fun setNavigateAwayReason(reasonCode: Int) {
        navigateAwayReason = reasonCode
    }

    fun setUnlimitedCallbackCalled(called: Boolean) {
        // Passing false makes the next setActivePasses call report to the host again, even when no
        // new passes have arrived.
        unlimitedCallbackCalled = called
    }

    fun setSwipeRefreshingToFalse() {
        // The safe call covers the synthetic view being null once the fragment's view is gone.
        swipeRefreshLayout?.isRefreshing = false
    }

    fun showElertsBottomSheet() {
        elertsBottomSheet?.show()
    }

    fun showElertsDialog(success: Boolean, message: String?, errorCode: Int) {
        // The text is chosen in this order: on success, the success text; otherwise with errorCode
        // 0, the connection error text whatever the message says (for example success=false,
        // errorCode=0); otherwise the message, or "" when it is null.
        MaterialDialog.Builder(requireActivity())
            .title(if (success) R.string.report_success_pop_up_title else R.string.report_failure_pop_up_title)
            .content(when {
                success -> getString(R.string.elert_report_success)
                errorCode == 0 -> getString(R.string.report_connection_error_message)
                else -> message.orEmpty()
            })
            .positiveText(R.string.ok)
            .positiveColor(confHelper.dataThemeAccentColor)
            .onPositive { dialog, _ -> dialog.dismiss() }
            .show()
    }

    fun showTransferPassDialog() {
        dismissDialog()
        // This dialog is indeterminate and cannot be cancelled, so it stays until
        // hideTransferPassDialog or another show call dismisses it.
        progressDialog = MaterialDialog.Builder(requireActivity())
            .content(R.string.ticket_storage_popup_transferring_passes)
            .progress(true, 0)
            .cancelable(false)
            .show()
    }

    /** The pass moved (or not): the passes in use are read again. */
    fun hideTransferPassDialog() {
        dismissDialog()
        useTicketsPresenter.clearPassCache()
        fetchPasses()
    }

    fun showResendReceiptDialog() {
        dismissDialog()
        progressDialog = MaterialDialog.Builder(requireActivity())
            .content(R.string.use_tickets_resending_receipt_text)
            .progress(true, 0)
            .cancelable(false)
            .show()
    }

    fun hideResendReceiptDialog() {
        dismissDialog()
    }

    fun showResendReceiptResultDialog() {
        MaterialDialog.Builder(requireActivity())
            .title(R.string.popup_success)
            .content(getString(R.string.use_tickets_receipt_sent))
            .positiveText(R.string.ok)
            .positiveColor(confHelper.dataThemeAccentColor)
            .onPositive { dialog, _ -> dialog.dismiss() }
            .show()
    }

    private fun dismissDialog() {
        progressDialog?.dismiss()
    }

    // The rows of the Active tab

    /** A pass in use is shown by its row; a tap does nothing more. */
    override fun onClick(pass: Pass, selectionOverlay: LinearLayout, card: View, noOfPasses: Int) {
    }

    override fun onMoreDotsClick(pass: Pass) {
        // Unavailable passes open no options sheet at all.
        if (pass.isUnavailable) return
        if (pass.isProductRepurchaseEnabled) uiComponent.showRepurchaseLabel() else uiComponent.hideRepurchaseLabel()
        // A pass with no lockedToDevice value offers "move to device" with pass type 0; a pass
        // locked to a device offers "move to cloud" with type 1.
        if (pass.lockedToDevice.isNullOrEmpty()) {
            uiComponent.setMoveToCloudText(getString(R.string.use_tickets_move_to_device))
            uiComponent.setPassType(0)
        } else {
            uiComponent.setMoveToCloudText(getString(R.string.use_tickets_move_to_cloud))
            uiComponent.setPassType(1)
        }
        uiComponent.assignPassToRepurchase(pass)
        // Resend receipt is offered only when the pass's order item has a non-empty order uuid.
        if (pass.orderItem?.orderUuid.isNullOrEmpty()) uiComponent.hideResendReceipt() else uiComponent.showResendReceipt()
        passOptionsSheet.show()
    }

    /** All the passes in use come in one page. */
    override fun onLoadMoreClick() {
    }

    // UseTickets.View

    override fun onLoadingStarted() {
        uiComponent.showLoading(emptyStates)
    }

    override fun setActivePasses(passes: MutableList<Pass>) {
        // Presenter results can arrive after the view is destroyed; returning here avoids touching
        // the synthetic views.
        if (view == null) return
        // Passes the tab did not list yet have become active (e.g. activated on the Available tab).
        val newlyActive = passes.any { passesAdapter.getPassWithUUID(it.uuid) == null }
        setSwipeRefreshingToFalse()
        uiComponent.populatePassesInAdapter(passes, passesAdapter)
        uiComponent.hideLoading(emptyStates)
        if (passes.isEmpty()) {
            uiComponent.showNoTicketsView(emptyStates)
        } else {
            // INVISIBLE hides the empty state but keeps its space in the layout.
            ll_no_tickets.visibility = View.INVISIBLE
            active_tickets_recycler_view.visibility = View.VISIBLE
        }
        // The first call reports whether any passes exist; for example, an empty first list sends
        // false. Later calls report only when a pass with an unknown uuid appears, and then always
        // send true.
        if (!unlimitedCallbackCalled) {
            unlimitedCallbackCalled = true
            (activity as? UseTicketsActivity)?.moveToActiveTabsIfActivePassesAreAvailable(passes.isNotEmpty())
        } else if (newlyActive) {
            (activity as? UseTicketsActivity)?.moveToActiveTabsIfActivePassesAreAvailable(true)
        }
    }

    override fun showCloudPassesErrorDialog() {
        setSwipeRefreshingToFalse()
        // The network error view replaces the list only when there are no rows, so passes already
        // shown stay visible behind the error dialog.
        if (passesAdapter.isEmpty) {
            uiComponent.showNetworkConnectionErrorView(emptyStates, activity as UseTicketsActivity)
        }
        (activity as UseTicketsActivity).showCloudPassErrorDialog()
    }

    override fun showDeviceLostOrStolenError() {
        // The dialog shows only when the host has set deviceStolenFlag; closing it switches to the
        // login view.
        if ((activity as UseTicketsActivity).deviceStolenFlag) {
            uiComponent.showDeviceLostOrStolenErrorDialog(requireActivity()) {
                uiComponent.showLoginView(emptyStates, activity as UseTicketsActivity)
            }
        }
    }

    override fun showSessionExpiredErrorDialog(message: String?) {
        // This dialog cannot be cancelled, so the only way out is OK, which leads to the login
        // view.
        MaterialDialog.Builder(requireContext())
            .title(R.string.popup_error)
            .content(message.orEmpty())
            .cancelable(false)
            .positiveText(R.string.ok)
            .positiveColor(confHelper.dataThemeAccentColor)
            .onPositive { dialog, _ ->
                dialog.dismiss()
                uiComponent.showLoginView(emptyStates, activity as UseTicketsActivity)
            }
            .show()
    }

    override fun defaultError(message: String) {
        setSwipeRefreshingToFalse()
        showDefaultErrorDialog(message)
    }

    override fun loadPassesOnExpiration() {
        // The fetch is posted to the main thread; if the fragment is detached, activity is null
        // and nothing runs.
        activity?.runOnUiThread { fetchPasses() }
    }

    override fun setSwipeRefreshingFalse() {
        setSwipeRefreshingToFalse()
    }

    /**
     * The count is dropped when the host does not implement NotificationsListener.
     */
    override fun setUnreadNotificationsCount(count: Int) {
        (activity as? UseTicketsUIComponent.NotificationsListener)?.onUnreadNotificationsCountChanged(count)
    }

    override fun getActivityContext(): Context = requireActivity()

    /**
     * Looks the pass up among the rows shown now, so it returns null for a pass this tab has not
     * listed.
     */
    override fun getPassFromAdapterWithUuid(uuid: String?): Pass? = passesAdapter.getPassWithUUID(uuid)

    override fun showLoading() {
        uiComponent.showLoading(emptyStates)
    }

    override fun hideLoading() {
        uiComponent.hideLoading(emptyStates)
    }

    override fun onPassVPTDownloaded(pass: Pass) {
        // The refreshed pass takes the place of its row, then the whole list is redrawn.
        passesAdapter.replace(pass)
        passesAdapter.notifyDataSetChanged()
    }

    override fun setUnlimitedPasses(passes: MutableSet<Pass>) {
        // Do nothing
    }

    override fun onRefresh() {
        // Do nothing
    }

    override fun setAvailablePasses(passes: MutableList<Pass>) {
        // Do nothing
    }

    override fun setDeviceAvailablePasses(passes: MutableList<Pass>) {
        // Do nothing
    }

    override fun localPassesLoaded(size: Int, passes: MutableList<Pass>?) {
        // Do nothing
    }

    override fun cloudPassesLoaded() {
        // Do nothing
    }

    override fun hideRefreshIndicatorIfCloudLoaded() {
        // Do nothing
    }

    override fun closeSession() {
        // Do nothing
    }

    override fun enforceSecurityQuestions() {
        // Do nothing
    }

    override fun showNoVirtualFareMediumView() {
        // Do nothing
    }

    override fun showCreditPassDialog(isSuccess: Boolean, message: String?) {
        // Do nothing
    }

    /**
     * For this tab, setting the swipe refreshing state means only stopping the spinner.
     */
    override fun setSwipeRefreshingState() {
        setSwipeRefreshingToFalse()
    }

    override fun setFareMediums(fareMediums: MutableList<FareMedium>) {
        // Do nothing
    }

    override fun updateFareMedium(fareMedium: FareMedium?) {
        // Do nothing
    }

    override fun setRecentActivePasses(passes: MutableList<Pass>?) {
        // Do nothing
    }

    companion object {
        private const val STATUS_USING = "using"
        /**
         * Reason codes kept in navigateAwayReason, where -1 means no reason.
         */
        private const val NAVIGATE_AWAY_REASON_SIGN_IN = 1
        private const val NAVIGATE_AWAY_REASON_BUY_TICKETS = 2
    }
}
