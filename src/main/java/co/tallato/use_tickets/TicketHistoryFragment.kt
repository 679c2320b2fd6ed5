/*
 * Shows the signed-in user's expired passes as a paged list and switches the screen between
 * loading, empty, offline and signed-out states. Every load goes through loadHistoryTickets, which
 * asks the view model for one page using the stored page token and observes the result. Each
 * successful page is appended to the passes list and handed to the adapter, whose load-more button
 * asks for the next page. Swipe-to-refresh, the refresh button and a reconnect with nothing loaded
 * all reset the list and token before reloading. A per-pass bottom sheet offers actions such as
 * resending a receipt, which runs as a second observed request with its own progress and result
 * dialogs.
 */
package co.tallato.use_tickets

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.LinearLayout

import androidx.lifecycle.Observer

import co.tallato.CustomerMobileApp
import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.base.BaseMvvmFragment
import co.tallato.domain.model.common.BMError
import co.tallato.domain.model.common.Data
import co.tallato.domain.model.common.Result
import co.tallato.elerts.ElertsUIComponent
import co.tallato.sdk.TallatoSDK
import co.tallato.sdk.Pass
import co.tallato.use_tickets.adapter.UseTicketsAdapterNew

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.bottomsheet.BottomSheetDialog

import javax.inject.Inject

import kotlinx.android.synthetic.main.fragment_ticket_history.*

import org.octa.tallato.R

/**
 * Registered as the adapter's click listener, so load-more and the menu button on each card call
 * back into this fragment.
 */
class TicketHistoryFragment : BaseMvvmFragment(), UseTicketsAdapterNew.ClickListener {

    @Inject
    lateinit var analyticsPlatformAdapter: AnalyticsPlatformAdapter

    private lateinit var viewModel: TicketHistoryViewModel
    private lateinit var useTicketsAdapter: UseTicketsAdapterNew
    /**
     * Holds the passes from every page loaded since the last reset, in arrival order, and is given
     * to the adapter after each page; clearData replaces it with a new empty list rather than
     * emptying it.
     */
    private var passes : MutableList<Pass> = arrayListOf<Pass>()
    /**
     * Error from the most recent failed page load, kept so handleError() can report it even when
     * dialogs are on hold.
     */
    private var lastError: BMError? = null
    private val useTicketsUIComponent = UseTicketsUIComponent()
    private val elertsUIComponent = ElertsUIComponent()
    // Token of the next history page, null when loading from the start
    private var nextPageToken: String? = null
    private var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Only assigned in setUpBottomSheet when the Elerts SDK is enabled; as a lateinit field,
     * reading it before that throws.
     */
    lateinit var elertsBottomSheetDialog: BottomSheetDialog
    private var resendReceiptDialog: MaterialDialog? = null
    /**
     * When false, failed page loads still record lastError but show no error dialog; in this class
     * only putErrorDialogOnHold changes it.
     */
    private var showErrorDialogs = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = createViewModel { CustomerMobileApp.component.getTicketHistoryViewModel() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ticket_history, container, false)!!
    }

    override fun onInject() {
        CustomerMobileApp.component.inject(this)
    }

    override fun onLoadMoreClick() {
        loadHistoryTickets()
    }

    override fun onMoreDotsClick(pass: Pass?) {
        // Passes flagged unavailable open no menu.
        if (pass?.isUnavailable == true) return
        // One sheet serves every card, so each label is set for the tapped pass before the sheet
        // is shown.
        useTicketsUIComponent.showViewTicketDetailsLabel()
        useTicketsUIComponent.hideMoveToCloudLabel()
        useTicketsUIComponent.assignPassToRepurchase(pass!!)

        val orderUUID = pass.orderItem?.orderUuid
        // Resend is offered only when the pass has an order item with a non-empty order UUID, the
        // value resendReceipt needs.
        if (pass.orderItem != null && orderUUID != null && orderUUID.isNotEmpty())
            useTicketsUIComponent.showResendReceipt()
        else useTicketsUIComponent.hideResendReceipt()

        if (pass.isProductRepurchaseEnabled)
            useTicketsUIComponent.showRepurchaseLabel()
        else useTicketsUIComponent.hideRepurchaseLabel()

        // This is null when no activity was attached during setUpBottomSheet, and then nothing is
        // shown.
        bottomSheetDialog?.show()
    }

    override fun onClick(pass: Pass?, selectedOverlay: LinearLayout?, card: View, noOfPasses: Int) {
        //no action required
    }

    override fun onOffline() {
        ll_loading_use_tickets.visibility = View.GONE
        historyTicketsRecyclerView.visibility = View.GONE
        // Emptying the list here means onOnline finds no passes and reloads from the first page
        // once the connection returns.
        clearData()
        showNetworkConnectionErrorView()
        super.onOffline()
    }

    override fun onOnline() {
        ll_network_connectivity_error_view.visibility = View.GONE
        // Passes already loaded are kept on reconnect; only an empty list triggers a fresh load.
        if (passes.isEmpty()) {
            historyTicketsRecyclerView.visibility = View.GONE
            clearDataAndLoadTickets()
        }
        super.onOnline()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpBottomSheet()

        useTicketsAdapter = UseTicketsAdapterNew(activity)
        useTicketsAdapter.run {
            // The adapter renders these cards as expired passes.
            setPassType(PassType.EXPIRED)
            setClickListener(this@TicketHistoryFragment)
        }

        historyTicketsRecyclerView.adapter = useTicketsAdapter

        setSwipeRefreshLayoutColorSchemes()

        initImageTintColors()

        swipeRefreshLayout.run {
            setOnRefreshListener {
                // Hides the list while it is rebuilt from the first page.
                historyTicketsRecyclerView.visibility = View.GONE
                clearDataAndLoadTickets()
            }
        }

        loadMoreButton.setOnClickListener { loadHistoryTickets() }

        btn_refresh_tickets.setOnClickListener {
            ll_no_tickets.visibility = View.GONE
            clearDataAndLoadTickets()
        }
        UseTicketsAccessibility.announceForAccessibility(ll_no_tickets_text, getString(R.string.use_tickets_history_you_have_no_expired_tickets))
        UseTicketsAccessibility.announceForAccessibilityEmptyStates(activity!!, ll_no_network_texts, loginLinearLayout)
    }

    fun putErrorDialogOnHold() {
        showErrorDialogs = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Requests a receipt resend and observes it: Loading opens a blocking progress dialog; Failure
     * closes it, shows the first error and logs a failure event; Success closes it and, only when
     * the response's success flag is true, confirms and logs success. It returns early without an
     * attached activity because the dialogs need one.
     */
    fun resendReceipt(orderUUID: String) {

        if (activity == null) return

        viewModel.resendReceipt(orderUUID)?.observe(this, Observer {
            it?.run {
                when (this) {
                    is Result.Loading -> {
                        showResendReceiptDialog()
                    }
                    is Result.Failure -> {
                        hideResendReceiptDialog()
                        // Only the first error of the failure is shown and reported.
                        val error = this.bmError.first()
                        handleError(error)
                        analyticsPlatformAdapter.featureResendReceipt("history", orderUUID, "failure", error.message)
                    }
                    is Result.Success<*> -> {
                        hideResendReceiptDialog()
                        val successResponse = this.data as Data?
                        if (successResponse?.success!!) {
                            showResendReceiptResultDialog()
                            analyticsPlatformAdapter.featureResendReceipt("history", orderUUID, "success", "")
                        }
                    }
                }
            }
        })
    }

    /**
     * Relies on the Elerts sheet having been created in setUpBottomSheet.
     */
    fun showElertsBottomSheet() {
        if (activity != null) {
            elertsBottomSheetDialog.show()
        }
    }

    // Shows a progress dialog while the receipt is being resent
    private fun showResendReceiptDialog() {
        // Stored so hideResendReceiptDialog can dismiss it; it is not cancelable, so it stays
        // until a Failure or Success arrives.
        resendReceiptDialog = MaterialDialog.Builder(activity!!)
                .content(R.string.use_tickets_resending_receipt_text)
                .progress(true, 0)
                .cancelable(false)
                .show()
    }

    // Lets the user know the receipt was resent
    private fun showResendReceiptResultDialog() {
        MaterialDialog.Builder(activity!!)
                .title(R.string.popup_success)
                .content(getString(R.string.use_tickets_receipt_sent))
                .positiveText(R.string.ok)
                .positiveColor(confHelper.getDataThemeAccentColor())
                .onPositive { materialDialog, _ ->
                    materialDialog.dismiss()
                }
                .show()
    }

    /**
     * Reports an Elerts submission. Success shows the success text; otherwise code 0 is treated as
     * a connection error and any other code shows errorMessage. For example, isSuccess false with
     * code 0 shows the connection message whatever errorMessage holds.
     */
    fun showElertsDialog(isSuccess: Boolean, errorMessage: String?, errorCode: Int) {
        MaterialDialog.Builder(activity!!)
                .title(if (isSuccess) R.string.report_success_pop_up_title else R.string.report_failure_pop_up_title)
                .content(when {
                    isSuccess -> {
                        getString(R.string.elert_report_success)
                    }
                    errorCode == 0 -> {
                        getString(R.string.report_connection_error_message)
                    }
                    else -> {
                        errorMessage!!
                    }
                })
                .positiveText(R.string.ok)
                .positiveColor(confHelper.getDataThemeAccentColor())
                .onPositive { materialDialog, _ ->
                    materialDialog.dismiss()
                    // display error dialog again if not online
                    if(!isOnline) {
                        (activity as UseTicketsActivity).showCloudPassErrorDialog()
                    }
                }
                .show()
    }

    private fun clearData() {
        // Gives a new list instance; the adapter keeps its previous list until the next setPasses.
        passes = arrayListOf()
        // A null token makes the next request start from the first page.
        nextPageToken = null
    }

    private fun clearDataAndLoadTickets() {
        clearData()
        loadHistoryTickets()
    }

    private fun hideResendReceiptDialog() {
        resendReceiptDialog?.dismiss()
    }

    /**
     * Shows the stored error when there is one and always logs a failed history load with zero
     * counts; with lastError null, only the analytics event is sent.
     */
    private fun handleError() {
        lastError?.let {
            handleError(it)
        }
        analyticsPlatformAdapter.cloudPassesLoaded("history", 0, 0, "failure", lastError?.message)
    }

    private fun setSwipeRefreshLayoutColorSchemes() {
        useTicketsUIComponent.setSwipeRefreshLayoutColorSchemes(swipeRefreshLayout, confHelper)
    }

    private fun setUpBottomSheet() {
        // Null when the fragment has no activity, which leaves bottomSheetDialog null.
        val dialog = activity?.let { BottomSheetDialog(it) }
        bottomSheetDialog = dialog
        if (dialog != null) {
            useTicketsUIComponent.setupBottomSheet(dialog, activity!!, this, "history",
                    confHelper.isEnableTransferPassInUseTicket)
        }
        if (confHelper.isElertSdkEnabled) {
            elertsBottomSheetDialog = BottomSheetDialog(activity!!)
            elertsUIComponent.setupElertsBottomSheet(elertsBottomSheetDialog, activity!!, this)
        }
    }

    private fun initImageTintColors() {
        iv_loading_tickets.imageTintList = ColorStateList.valueOf(confHelper.getBackgroundThemeAccentColor())
        iv_network_error.imageTintList = ColorStateList.valueOf(confHelper.getBackgroundThemeAccentColor())
        use_tickets_image_view.imageTintList = ColorStateList.valueOf(confHelper.getBackgroundThemeAccentColor())
        pvl.setProgressColor(confHelper.getBackgroundThemeAccentColor(), confHelper.getBackgroundThemeBackgroundColor())
    }

    private fun loadHistoryTickets() {

        // Connectivity is checked before sign-in, so an offline, signed-out user sees the network
        // error rather than the login view.
        if (!isOnline) {
            showNetworkConnectionErrorView()
            return
        }

        if (!TallatoSDK.isLoggedIn()) {
            showLoginView()
            return
        }

        // Asks for the expired passes after nextPageToken; when the view model returns null,
        // nothing is observed.
        viewModel.getTicketHistory(2, "EXPIRED", nextPageToken).run {
            this?.observe(this@TicketHistoryFragment, Observer { historyTickets ->
                useTicketsAdapter.showLoadMoreButton(false)
                historyTickets?.run {
                    when (this) {
                        is Result.Loading -> {
                            showLoading()
                        }
                        is Result.Failure -> {
                            hideLoading()
                            // Recorded before the dialog check so a held error can still be
                            // reported later through handleError().
                            lastError = this.bmError[0]
                            if (showErrorDialogs) handleError()
                        }
                        is Result.Success<*> -> {
                            hideLoading()
                            (this.data as Data?)?.let {
                                // Empty means totalCount 0 and passes null or empty. For example,
                                // totalCount 0 with passes null gives null != false, true, so the
                                // empty view shows; totalCount 0 with three passes goes on to list
                                // them.
                                if (it.totalCount == 0 && it.passes?.isEmpty() != false) {
                                    analyticsPlatformAdapter.cloudPassesLoaded("history", 0, 0, "success", getString(R.string.use_tickets_history_you_have_no_expired_tickets))
                                    showNoTicketsView()
                                    return@Observer
                                }
                                // A next value such as "abc" is stored and the button shown; a
                                // null or empty next keeps the button hidden and leaves the token
                                // unchanged.
                                if (!it.pagination?.next.isNullOrEmpty()) {
                                    nextPageToken = it.pagination?.next
                                    useTicketsAdapter.showLoadMoreButton(true)
                                }
                                analyticsPlatformAdapter.cloudPassesLoaded("history", it.passes?.size ?: 0, 0, "success", "")
                                historyTicketsRecyclerView.visibility = View.VISIBLE
                                it.passes?.let {
                                    // Appends, so each load-more extends the list instead of
                                    // replacing it.
                                    passes.addAll(it)
                                }
                                // The adapter is rebound to the whole accumulated list after each
                                // page.
                                useTicketsAdapter.setPasses(passes)
                                useTicketsAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                }
            })
        }
    }

    fun showLoading() {
        historyTicketsRecyclerView.isClickable = false
        ll_no_tickets.visibility = View.GONE
        ll_loading_use_tickets.visibility = View.VISIBLE
        loginParentLinearLayout.visibility = View.GONE
        ll_no_tickets_text.visibility = View.GONE
        // Pull-to-refresh is disabled and its spinner stopped, so the loading view is the only
        // progress indicator and no second refresh can start meanwhile.
        swipeRefreshLayout.run {
            isEnabled = false
            isRefreshing = false
        }
        UseTicketsAccessibility.announceForAccessibility(ll_loading_use_tickets, getString(R.string.loading))
    }

    fun hideLoading() {
        // Re-enables pull-to-refresh but leaves the list hidden; the success branch makes it
        // visible.
        historyTicketsRecyclerView.isClickable = true
        loginParentLinearLayout.visibility = View.INVISIBLE
        ll_loading_use_tickets.visibility = View.INVISIBLE
        swipeRefreshLayout.isEnabled = true
    }

    fun showNetworkConnectionErrorView() {
        ll_network_connectivity_error_view.visibility = View.VISIBLE
        ll_no_tickets.visibility = View.INVISIBLE
        ll_loading_use_tickets.visibility = View.INVISIBLE
        loginParentLinearLayout.visibility = View.INVISIBLE
        // Focusing the text before the announcement moves screen readers onto the error message.
        ll_no_network_texts.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        ll_no_network_texts.announceForAccessibility(getString(R.string.network_connectivity_error))
    }

    /**
     * Reuses the first no-tickets line for the expired-passes message, hides the second line and
     * the buy button, and offers refresh instead.
     */
    private fun showNoTicketsView() {
        ll_no_tickets.visibility = View.VISIBLE
        ll_no_tickets_text.visibility = View.VISIBLE
        tv_no_tickets_2.visibility = View.GONE
        tv_no_tickets_1.visibility = View.VISIBLE
        tv_no_tickets_1.text = getString(R.string.use_tickets_history_you_have_no_expired_tickets)
        ll_network_connectivity_error_view.visibility = View.INVISIBLE
        ll_loading_use_tickets.visibility = View.INVISIBLE
        loginParentLinearLayout.visibility = View.INVISIBLE
        btn_refresh_tickets.visibility = View.VISIBLE
        btn_buy_tickets_no_tickets.visibility = View.GONE
        ll_no_tickets_text.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
    }

    private fun showLoginView() {
        // Pull-to-refresh stays off while signed out; the next completed load re-enables it
        // through hideLoading.
        swipeRefreshLayout.isEnabled = false
        loginParentLinearLayout.visibility = View.VISIBLE
        ll_network_connectivity_error_view.visibility = View.INVISIBLE
        loginLinearLayout.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        loginLinearLayout.announceForAccessibility(getString(R.string.you_are_signed_out))
    }

    companion object

}
