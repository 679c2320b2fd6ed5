/*
 * Drives the ticket list screen: it switches the empty-state panels (loading, signed out, no
 * tickets, network down) and loads passes through the presenter only when the user is signed in.
 * It also builds the "more options" bottom sheet for one selected pass. The pass stored by
 * assignPassToRepurchase is shared state that every bottom-sheet action reads, and none of those
 * actions launches anything while it is null. setupBottomSheet must run before any show/hide label
 * method, because the label fields are lateinit and assigned only there. onResume decides whether
 * to refetch from the navigate-away reason and the time since the last pause.
 */
package co.tallato.use_tickets

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.buy_tickets.BuyTicketsActivity
import co.tallato.helpers.ConfHelper
import co.tallato.sdk.TallatoSDK
import co.tallato.sdk.Pass
import co.tallato.use_tickets.adapter.UseTicketsAdapterNew
import co.tallato.use_tickets.send_ticket_dialog.SendTicketToUserDialog
import co.tallato.widgets.swiperefreshlayout.BmSwipeRefreshLayout

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.bottomsheet.BottomSheetDialog

import org.octa.tallato.R

import timber.log.Timber

/**
 * Holds no views of its own beyond the bottom-sheet labels; every other view, the presenter and
 * the adapter are passed in by the caller on each call.
 */
class UseTicketsUIComponent {

    /**
     * Reason codes compared against navigateAwayReason in onResume; the value 6, set by the
     * view-details action, is tested there as a literal rather than through one of these fields.
     */
    private var reasonRefresh = 0
    private val reasonNormal = -1
    private val reasonSignedIn = 1
    private val reasonOther = 2
    private val reasonSignedInAlt = 3
    private val reasonUnused = 4
    /**
     * Publicly readable but written only through assignPassToRepurchase; despite the name it is
     * the target of every bottom-sheet action, not only repurchase.
     */
    var passToRepurchase: Pass? = null
        private set
    /**
     * These labels are assigned only in setupBottomSheet, so calling a show/hide/set method before
     * that throws UninitializedPropertyAccessException.
     */
    private lateinit var sendTicketLabel: TextView
    private lateinit var repurchaseLabel: TextView
    private lateinit var moveToCloudLabel : TextView
    private lateinit var viewTicketDetailsLabel: TextView
    private lateinit var resendReceiptLabel: TextView

    /**
     * Each pass-derived extra uses a safe call, so a null pass would give null extras;
     * startBuyTicketsActivity only calls this when the pass is set. The "repurchase" flag and
     * "origin" value of "repurchase" set this launch apart from onBuyTicketsButtonClick, which
     * sends "use_tickets".
     */
    private fun createBuyTicketsIntentWithExtrasAdded(context: Context, fragmentType: String): Intent {
        val intent = Intent(context, BuyTicketsActivity::class.java)
        intent.putExtra("product_uuid_repurchase", passToRepurchase?.productUuid)
        intent.putExtra("filter_uuid_origin", passToRepurchase?.getFilterUUID("origin"))
        intent.putExtra("filter_uuid_dest", passToRepurchase?.getFilterUUID("destination"))
        intent.putExtra("origin_short_name", (passToRepurchase)?.getFilterAttribute("origin", false))
        intent.putExtra("dest_short_name", (passToRepurchase)?.getFilterAttribute("destination", false))
        intent.putExtra("child_org_uuid", passToRepurchase?.issuer?.userUuid)
        intent.putExtra("origin", "repurchase")
        intent.putExtra("fragment_type", fragmentType)
        intent.putExtra("repurchase", true)
        intent.putExtra("product_name", passToRepurchase?.productLabelName)
        return intent
    }

    /**
     * Int code handed to transferPass when moving a pass to the cloud; it is separate from the
     * PassType values that other methods take as parameters.
     */
    private var passType: Int = 1

    fun assignPassToRepurchase(pass: Pass) {
        this.passToRepurchase = pass
    }

    /**
     * Clears the list in place, so any holder of the same list instance sees it empty; the button
     * is hidden even when the list was already empty.
     */
    fun clearPassesListAndHideButton(passes: MutableList<Pass>, button: Button) {
        if (passes.isNotEmpty()){
        passes.clear()
    }
        button.visibility = View.GONE
    }

    /**
     * Turns off the refreshing indicator as well, so a spinner already showing does not stay stuck
     * on a disabled layout.
     */
    fun disableSwipeRefresh(swipeRefreshLayout: BmSwipeRefreshLayout) {
        swipeRefreshLayout.isEnabled = false
        swipeRefreshLayout.isRefreshing = false
    }

    fun downloadGTFS(presenter: UseTickets.Presenter) {
        presenter.downloadGTFS()
    }

    /**
     * Enabling also starts the refreshing indicator at once; the caller is expected to stop it
     * when loading ends.
     */
    fun enableSwiperefresh(swipeRefreshLayout: BmSwipeRefreshLayout) {
        swipeRefreshLayout.isEnabled = true
        swipeRefreshLayout.isRefreshing = true
    }

    /**
     * When signed in, requests content with the fixed arguments "100" and ""; when signed out, no
     * request is made and the login panel is shown instead.
     */
    fun fetchPasses(
        passType: PassType,
        status: String,
        presenter: UseTickets.Presenter,
        activity: UseTicketsActivity,
        emptyStates: EmptyStates
    ) {
        if (TallatoSDK.isLoggedIn()) {
            presenter.loadContent(passType, status, "100", "")
        } else {
            showLoginView(emptyStates, activity)
        }
    }

    /**
     * Leaves the no-tickets and network-down panels as they are; each EmptyStates view is nullable
     * and a missing one is skipped.
     */
    fun hideLoading(emptyStates: EmptyStates) {
        emptyStates.activeTicketsText?.visibility = View.VISIBLE
        emptyStates.linearLayoutLogin?.visibility = View.INVISIBLE
        emptyStates.loadingUseTickets?.visibility = View.INVISIBLE
    }

    fun hideMoveToCloudLabel() {
        moveToCloudLabel.visibility = View.GONE
    }

    fun hideRepurchaseLabel() {
        repurchaseLabel.visibility = View.GONE
    }

    fun hideResendReceipt() {
        resendReceiptLabel.visibility = View.GONE
    }

    fun hideSendTicketLabel() {
        sendTicketLabel.visibility = View.GONE
    }

    /**
     * The layout manager, click listener and pass type are all set before the adapter is attached,
     * so the first bind already has them.
     */
    fun initialiseAdapterAndAttachToRecycler(
        layoutManager: LinearLayoutManager,
        ticketsRecyclerView: RecyclerView,
        useTicketsAdapterNew: UseTicketsAdapterNew,
        passType: PassType,
        adapterClickListener: UseTicketsAdapterNew.ClickListener
    ) {
        ticketsRecyclerView.layoutManager = layoutManager
        useTicketsAdapterNew.setClickListener(adapterClickListener)
        useTicketsAdapterNew.setPassType(passType)
        ticketsRecyclerView.adapter = useTicketsAdapterNew

    }

    fun initialisePresenter(presenter: UseTickets.Presenter) {
        presenter.initialize()
    }

    /**
     * Opens the buy flow with no repurchase extras, only the "use_tickets" origin.
     */
    fun onBuyTicketsButtonClick(analyticsPlatformAdapter: AnalyticsPlatformAdapter, activity: UseTicketsActivity) {
        val launchBuyTicketsIntent = Intent(activity, BuyTicketsActivity::class.java).apply {
            putExtra("origin", "use_tickets")
        }
        activity.startActivity(launchBuyTicketsIntent)
    }

    /**
     * When signed in, the network error panel replaces the list only if the adapter has nothing to
     * show, so passes already displayed stay visible; content is still requested either way.
     */
    fun onOffline(
        useTicketsAdapterNew: UseTicketsAdapterNew,
        presenter: UseTickets.Presenter,
        passType: PassType,
        status: String,
        emptyStates: EmptyStates,
        activity: UseTicketsActivity
    ) {
        if (TallatoSDK.isLoggedIn()) {
            if(useTicketsAdapterNew.isEmpty()) {
                showNetworkConnectionErrorView(emptyStates, activity)
            }
            presenter.loadContent(passType, status, "100", "")
        } else {
            showLoginView(emptyStates, activity)
        }
    }

    /**
     * Branches run in order. Any reason other than 6 with a pause of at least 100 ms refetches, so
     * the later branches only see reason 6 or a pause under 100 ms. Example: reason 0 after 50 ms
     * fails the first test and refetches through the second; reason 6 after 5000 ms matches no
     * branch and only loads notifications. Notifications load in every case.
     */
    fun onResume(
        lastPauseMs: Long,
        navigateAwayReason: Int,
        presenter: UseTickets.Presenter,
        swipeRefreshLayout: BmSwipeRefreshLayout,
        fetchPasses: () -> Unit
    ) {
        if (navigateAwayReason != 6 && (System.currentTimeMillis() - lastPauseMs) >= 100) {
            fetchPasses.invoke()
        } else if (navigateAwayReason == reasonRefresh) {
            fetchPasses.invoke()
        } else if (navigateAwayReason == reasonOther) {
            //do nothing
        } else if (navigateAwayReason == reasonSignedIn || navigateAwayReason == reasonSignedInAlt) {
            if (TallatoSDK.isLoggedIn()) {
                Timber.d("User signed in newly")
            }
        } else if (navigateAwayReason == reasonNormal) {
            Timber.i("Resuming normally")
        }
        presenter.loadNotifications()
    }

    /**
     * notifyDataSetChanged rebinds every row, since the adapter is given no finer-grained change
     * information.
     */
    fun populatePassesInAdapter(passes: List<Pass>, useTicketsAdapterNew: UseTicketsAdapterNew) {
        useTicketsAdapterNew.setPasses(passes)
        useTicketsAdapterNew.notifyDataSetChanged()
    }

    fun setMoveToCloudText(text: String) {
        moveToCloudLabel.text = text
    }

    fun setPassType(passType: Int) {
        this.passType = passType
    }

    /**
     * SwipeRefreshLayout cycles its progress colours in the order passed here.
     */
    fun setSwipeRefreshLayoutColorSchemes(swipeRefreshLayout: BmSwipeRefreshLayout, confHelper: ConfHelper) {
        swipeRefreshLayout.setColorSchemeColors(
            confHelper.accentThemeBacgroundColor,
            confHelper.headerThemeAccentColor,
            confHelper.backgroundThemeBackgroundColor,
            confHelper.dataThemeAccentColor
        )
    }

    /**
     * Inflates a fresh sheet on each call and reassigns the label fields, so later show/hide calls
     * act on the latest sheet. The send option is wired only for "available". Move to cloud is
     * wired only when the flag is on and the type is "available" or "active"; the casts require
     * the fragment to be the matching class or they throw ClassCastException.
     */
    fun setupBottomSheet(
        moreOptionsBottomSheetDialog: BottomSheetDialog,
        activity: Activity,
        fragment: Fragment,
        fragmentType: String,
        enableTransferPassInUseTicket: Boolean
    ) {

        val inflater = LayoutInflater.from(activity)
        // Inflated with a null root because the view is given to the dialog through setContentView
        // rather than to a parent layout.
        val view = inflater.inflate(R.layout.more_options_bottom_sheet, null)

        repurchaseLabel = view.findViewById(R.id.repurchase)
        moveToCloudLabel = view.findViewById(R.id.move_to_cloud)
        sendTicketLabel = view.findViewById(R.id.send_ticket)

        setupRepurchaseClickListener(repurchaseLabel, moreOptionsBottomSheetDialog, activity, fragmentType)

        if (fragmentType == "available") {
            setupSendTicketListener(sendTicketLabel, moreOptionsBottomSheetDialog, activity)
        } else {
            hideSendTicketLabel()
        }

        if(enableTransferPassInUseTicket){
            if (fragmentType == "available") {
              setupMoveToCloudClickListener(moveToCloudLabel, moreOptionsBottomSheetDialog, activity,fragment as UseTicketsAvailableFragment)
            } else if (fragmentType == "active") {
                setupMoveToCloudClickListener(moveToCloudLabel, moreOptionsBottomSheetDialog, activity,fragment as UseTicketsActiveFragment)
            }
        }
        else{
            moveToCloudLabel.visibility = View.GONE
        }
        resendReceiptLabel = view.findViewById(R.id.resend_receipt)
        setupResendReceiptClickListener(resendReceiptLabel, moreOptionsBottomSheetDialog, fragment, activity)
        viewTicketDetailsLabel = view.findViewById(R.id.view_ticket_details)
        setupViewTicketDetailsListener(viewTicketDetailsLabel, moreOptionsBottomSheetDialog, activity, fragmentType)
        // Set as content only after every label has its listener and visibility.
        moreOptionsBottomSheetDialog.setContentView(view)
    }

    /**
     * The context must be a UseTicketsActivity. Clearing deviceStolenFlag before showing means
     * repeated calls cannot stack dialogs; the dialog cannot be cancelled, so only OK closes it.
     * OK sets the flag back, runs the callback and then dismisses.
     */
    fun showDeviceLostOrStolenErrorDialog(context: Context, onDeviceLostOrStolenButtonClick: () -> Unit) {
        if ((context as UseTicketsActivity).deviceStolenFlag) {
            context.deviceStolenFlag = false
            val builder = MaterialDialog.Builder(context)
            builder.title(R.string.device_lost_stolen_title)
                .content(co.tallato.sdk.R.string.device_lost_stolen_body)
                .cancelable(false)
                .positiveText(R.string.ok)
                .onPositive { dialog, _ ->
                    context.deviceStolenFlag = true
                    onDeviceLostOrStolenButtonClick()
                    dialog.dismiss()
                }
                .show()
        }
    }

    /**
     * Hides every other panel while loading but leaves activeTicketsText unchanged.
     */
    fun showLoading(emptyStates: EmptyStates) {
        emptyStates.loadingUseTickets?.visibility = View.VISIBLE
        emptyStates.linearLayoutNetworkDown?.visibility = View.INVISIBLE
        emptyStates.linearLayoutNoTickets?.visibility = View.INVISIBLE
        emptyStates.linearLayoutNoVirtualFareMedium?.visibility = View.INVISIBLE
        emptyStates.linearLayoutLogin?.visibility = View.INVISIBLE
    }

    /**
     * Besides switching panels, it moves accessibility focus to the signed-out text and announces
     * the signed-out message.
     */
    fun showLoginView(emptyStates: EmptyStates, activity: UseTicketsActivity) {
        emptyStates.activeTicketsText?.visibility = View.GONE
        emptyStates.linearLayoutLogin?.visibility = View.VISIBLE
        emptyStates.linearLayoutNoTickets?.visibility = View.INVISIBLE
        emptyStates.linearLayoutNoVirtualFareMedium?.visibility = View.INVISIBLE
        emptyStates.linearLayoutNetworkDown?.visibility = View.INVISIBLE
        emptyStates.loadingUseTickets?.visibility = View.INVISIBLE
        emptyStates.linearLayoutNoLoggedInText?.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        emptyStates.linearLayoutNoLoggedInText?.announceForAccessibility(activity.getString(R.string.you_are_signed_out))
    }

    fun showMoveToCloudLabel() {
        moveToCloudLabel.visibility = View.VISIBLE
    }

    /**
     * Moves accessibility focus to the network text and announces the connectivity error message.
     */
    fun showNetworkConnectionErrorView(emptyStates: EmptyStates, activity: UseTicketsActivity) {
        emptyStates.linearLayoutNetworkDown?.visibility = View.VISIBLE
        emptyStates.linearLayoutNoTickets?.visibility = View.INVISIBLE
        emptyStates.linearLayoutNoVirtualFareMedium?.visibility = View.INVISIBLE
        emptyStates.loadingUseTickets?.visibility = View.INVISIBLE
        emptyStates.linearLayoutLogin?.visibility = View.INVISIBLE
        emptyStates.linearLayoutNoNetworkText?.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        emptyStates.linearLayoutNoNetworkText?.announceForAccessibility(activity.getString(R.string.network_connectivity_error))
    }

    /**
     * Removes the active tickets layout with GONE and moves accessibility focus to the no-tickets
     * text without announcing anything.
     */
    fun showNoTicketsView(emptyStates: EmptyStates) {
        emptyStates.linearLayoutNoTickets?.visibility = View.VISIBLE
        emptyStates.activeTicketsLayout?.visibility = View.GONE
        emptyStates.linearLayoutNoVirtualFareMedium?.visibility = View.INVISIBLE
        emptyStates.linearLayoutNetworkDown?.visibility = View.INVISIBLE
        emptyStates.loadingUseTickets?.visibility = View.INVISIBLE
        emptyStates.linearLayoutLogin?.visibility = View.INVISIBLE
        emptyStates.linearLayoutNoTicketsText?.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
    }

    fun showRepurchaseLabel() {
        repurchaseLabel.visibility = View.VISIBLE
    }

    fun showResendReceipt() {
        resendReceiptLabel.visibility = View.VISIBLE
    }

    fun showSendTicketLabel() {
        sendTicketLabel.visibility = View.VISIBLE
    }

    fun showViewTicketDetailsLabel() {
        viewTicketDetailsLabel.visibility = View.VISIBLE
    }

    /**
     * Does nothing when no pass is selected; otherwise it builds a new UseTickets.Presenter for
     * the transfer and passes the Int passType field.
     */
    private fun movePassesToCloud(activity : Activity, fragment: Fragment){
        if (null != passToRepurchase) {
            UseTickets.Presenter().transferPass(activity, passToRepurchase!!, passType, fragment)
        }
    }

    /**
     * The nested null checks guarantee the order uuid is non-null before the !! below. A
     * TicketHistoryFragment resends the receipt itself; any other fragment goes through a new
     * presenter.
     */
    private fun resendReceipt(fragment: Fragment, activity: Activity) {

        if (null != passToRepurchase) {
            if (null != passToRepurchase?.orderItem) {
                if (null != passToRepurchase?.orderItem?.orderUuid) {

                    val order = passToRepurchase?.orderItem?.orderUuid

                    if (fragment is TicketHistoryFragment) {
                        fragment.resendReceipt(order!!)
                    } else {
                        UseTickets.Presenter().resendReceipt(activity, order!!, fragment)
                    }

                }
            }
        }
    }

    /**
     * Uses hide(), which hides the window without dismissing the dialog, before starting the
     * transfer.
     */
    private fun setupMoveToCloudClickListener(
        moveToCloudLabel: TextView,
        moreOptionsBottomSheetDialog: BottomSheetDialog,
        activity: Activity,
        fragment: Fragment
    ) {
        moveToCloudLabel.setOnClickListener {
            moreOptionsBottomSheetDialog.hide()
            movePassesToCloud(activity, fragment)
        }
    }

    /**
     * Also uses hide(); the buy flow starts only when a pass is selected.
     */
    private fun setupRepurchaseClickListener(
        repurchaseLabel: TextView,
        moreOptionsBottomSheetDialog: BottomSheetDialog,
        context: Context,
        fragmentType: String
    ) {
        repurchaseLabel.setOnClickListener {
            moreOptionsBottomSheetDialog.hide()
            startBuyTicketsActivity(context, fragmentType)
        }
    }

    /**
     * Dismisses the sheet before resending, so the sheet is gone even when no order uuid exists
     * and nothing is sent.
     */
    private fun setupResendReceiptClickListener(
        resendReceiptLabel: TextView,
        moreOptionsBottomSheetDialog: BottomSheetDialog,
        fragment: Fragment,
        activity: Activity
    ) {
        resendReceiptLabel.setOnClickListener {
            moreOptionsBottomSheetDialog.dismiss()
            resendReceipt(fragment, activity)
        }
    }

    /**
     * Wired only for "available" passes by setupBottomSheet.
     */
    private fun setupSendTicketListener(
        sendTicketLabel: TextView,
        moreOptionsBottomSheetDialog: BottomSheetDialog,
        activity: Activity
    ) {
        sendTicketLabel.setOnClickListener {
            moreOptionsBottomSheetDialog.dismiss()
            showSendTicketDialog(activity)
        }
    }

    private fun setupViewTicketDetailsListener(
        viewTicketDetailsLabel: TextView,
        moreOptionsBottomSheetDialog: BottomSheetDialog,
        context: Context,
        fragmentType: String
    ) {
        // The reason is set to 6 before the details screen opens. Back in onResume, 6 fails the
        // first test and matches no later branch, so the list is not refetched.
        viewTicketDetailsLabel.setOnClickListener {
            (context as UseTicketsActivity).setNavigateAwayReason(6, fragmentType)
            moreOptionsBottomSheetDialog.dismiss()
            starTicketDetailsActivity(context, fragmentType)
        }
    }

    /**
     * Uses the selected pass's uuid and productLabelName; the activity must be an
     * AppCompatActivity for the support fragment manager, and the dialog is shown under the tag
     * "SendTicket".
     */
    private fun showSendTicketDialog(activity: Activity) {
        passToRepurchase?.run {
            val sendTicketToUserDialog = SendTicketToUserDialog.newInstance(uuid, productLabelName)
            val fragmentManager = (activity as AppCompatActivity).supportFragmentManager
            sendTicketToUserDialog.show(fragmentManager, "SendTicket")
        }
    }

    /**
     * Sends the whole pass plus the fragment type; nothing starts when no pass is selected.
     */
    private fun starTicketDetailsActivity(context: Context, fragmentType: String) {
        passToRepurchase?.let { pass ->
            val intent = Intent(context, TicketDetailsActivity::class.java).apply {
                putExtra("pass", pass)
                putExtra("fragment_type", fragmentType)
            }
            context.startActivity(intent)
        }
    }

    private fun startBuyTicketsActivity(context: Context, fragmentType: String) {
        passToRepurchase?.let {
            context.startActivity(createBuyTicketsIntentWithExtrasAdded(context, fragmentType))
        }
    }

    /**
     * Callback for a change in the unread notification count, passed as the new total.
     */
    interface NotificationsListener {
        fun onUnreadNotificationsCountChanged(unreadNotificationsCount: Int)
    }

}
