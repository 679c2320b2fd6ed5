/*
 * Lists the user's unattached passes, lets the user toggle passes on and off by tapping their
 * cards, and hands the chosen passes to a callback together with the rider types they all share.
 * Passes flow from the view model's unAttachPassLiveData into the adapter, and each reload empties
 * the selection. Card taps arrive through onClick, which updates selectedPasses, the card's
 * accessibility label and the Attach button's visibility and count. The button's click handler
 * sorts selectedPasses by whether a pass has rider types, intersects those rider types, and either
 * shows an error dialog or calls the callback. selectedPasses and the button's visibility are the
 * state that the click path, the animations and the reload path all share.
 */
package co.tallato.manage.unattach_passes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.BounceInterpolator
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import co.tallato.CustomerMobileApp
import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.base.BaseMvvmFragment
import co.tallato.domain.model.common.Display
import co.tallato.sdk.AccessibilityDelegate
import co.tallato.sdk.Pass
import co.tallato.sdk.RiderType
import co.tallato.use_tickets.ActionButtonDelegate
import co.tallato.use_tickets.EmptyStringDelegate
import co.tallato.use_tickets.PassType
import co.tallato.use_tickets.UseTicketsUIComponent
import co.tallato.use_tickets.adapter.UseTicketsAdapterNew
import java.util.Calendar
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_unattach_passes.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Registers itself as the adapter's click listener in onViewCreated, so taps on pass cards arrive
 * in onClick.
 */
class UnattachedPassListFragment : BaseMvvmFragment(), UseTicketsAdapterNew.ClickListener {


    override fun onInject() {
        CustomerMobileApp
                .component
                .inject(this)
    }

    /**
     * Used once, in onViewCreated, to report that the screen was shown.
     */
    @Inject
    lateinit var analyticsPlatformAdapter: AnalyticsPlatformAdapter

    private val uiComponent = UseTicketsUIComponent()
    private lateinit var listViewModel: UnAttachedPassListViewModel
    private lateinit var useTicketsAdapter: UseTicketsAdapterNew
    /**
     * Set from outside through setAttachPassCallback; while it is null, moveToTheNextScreen does
     * nothing.
     */
    private var attachPassCallback: AttachPassCallBackListener? = null
    /**
     * Keeps passes in the order they were picked, and holds each pass at most once because
     * removeOrAddPassFromOrToList checks contains first; it is emptied on every reload and in
     * onDestroy.
     */
    private val selectedPasses = mutableListOf<Pass>()
    /**
     * Epoch milliseconds of the last accepted click; starting at 0 means the first click always
     * passes the 10 ms check.
     */
    private var lastClickTime: Long = 0

    /*
        * The announceNoOfTicketsSelectedAccessibility() method is used to change the content description of our 'Attach' button when tickets are selected to give the user a clear feedback.
        * */
    private fun announceNoOfTicketsSelectedAccessibility() {
        ViewCompat.setAccessibilityDelegate(displayButton, EmptyStringDelegate())
        displayButton.performAccessibilityAction(AccessibilityNodeInfoCompat.ACTION_ACCESSIBILITY_FOCUS, null)
        displayButton.performAccessibilityAction(AccessibilityNodeInfoCompat.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null)
        // The spoken label adds the count and a singular or plural noun, for example 1 selected
        // gives "<attach> 1 ticket" and 3 gives "<attach> 3 tickets".
        if(selectedPasses.size>1){
            ViewCompat.setAccessibilityDelegate(displayButton, ActionButtonDelegate(getString(org.octa.tallato.R.string.attach_passes_attach) +" "+ selectedPasses.size + " tickets"))
        }else{
            ViewCompat.setAccessibilityDelegate(displayButton, ActionButtonDelegate(getString(org.octa.tallato.R.string.attach_passes_attach) +" "+ selectedPasses.size + " ticket"))
        }
    }



    /*
    * The fadeInButtonWithBounce() method is used to make our Attach Button appear with a bouncy animation when any ticket is selected.
    * It also changes the text of the button from "ATTACH" to "ATTACH (no. of tickets selected)" to give a visual indication of the no. of tickets selected.
    * */
    private fun fadeInButtonWithBounce() {
        // The button is made VISIBLE before the bounce starts; onClick later relies on this state
        // to take the update-or-fade-out branch instead of fading in again.
        displayButton.visibility = View.VISIBLE
        val animation = AnimationUtils.loadAnimation(activity, org.octa.tallato.R.anim.bounce)
        animation.interpolator = BounceInterpolator()
        displayButton.startAnimation(animation)
        // With two passes selected, for example, the label reads "<attach> (2)".
        displayButton.text =
            getString(org.octa.tallato.R.string.attach_passes_attach) + " (" + selectedPasses.size + ")"
        announceNoOfTicketsSelectedAccessibility()
    }



    /*
    * The fadeOutButton() method is used to make our Attach Button to disappear when no tickets are selected.
    * */
    private fun fadeOutButton() {
        val animation = AnimationUtils.loadAnimation(activity,
            org.octa.tallato.R.anim.fade_out
        )

        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // The button becomes GONE only when the fade ends and nothing is selected. Until then
                // it is still VISIBLE, so clicks during the fade take the VISIBLE branch in onClick.
                if (selectedPasses.isEmpty()) {
                    displayButton.visibility = View.GONE
                }
            }
        })

        displayButton.startAnimation(animation)
    }


    /**
     * Empties the selection at once, but sets the button to GONE in a coroutine after a 1 ms
     * delay, so the hiding runs after the current main-thread work rather than inside the observer
     * call.
     */
    private fun hideDisplayButton() {
        selectedPasses.clear()
        lifecycleScope.launch {
            delay(1)
            displayButton.visibility = View.GONE
        }
    }

    /**
     * Passes the selectedPasses list object itself rather than a copy, so the receiver sees any
     * later toggles or the clearing done on reload.
     */
    private fun moveToTheNextScreen(commonRiderTypeList: List<RiderType>, ) {
        attachPassCallback?.onPassesSelected(
            commonTicketsSelected = selectedPasses,
            riderTypesList = commonRiderTypeList,

        )
    }

    private fun observeDisplayLiveData() {
        // Turns each Display state into a change on the swipe-refresh indicator or the empty-state
        // layout; any other state is ignored.
        listViewModel.displayLiveData.observe(viewLifecycleOwner, Observer {
            if (it is Display.SwipeRefreshLayout) {
                swipeRefreshLayoutUnAttachPass?.isRefreshing = it.isRefreshing
            } else if (it is Display.EmptyState.Error) {
                // The error state is shown only when errorTextContent is non-null.
                it.errorTextContent?.let { errorTextContent ->
                    emptyStateLayoutUnAttachedPasses.showError(
                        it.errorImageDrawable,
                        it.errorTextTitle,
                        errorTextContent,
                        it.errorButtonText,
                        it.retryListener
                    )
                }
            } else if (it is Display.EmptyState.ShowContent) {
                emptyStateLayoutUnAttachedPasses.showContent()
            } else if (it is Display.EmptyState.Loading) {
                emptyStateLayoutUnAttachedPasses.showLoading(it.drawable, it.title)
            }
            else if (it is Display.EmptyState.ShowNoData) {
                // The no-data case reuses the error layout, with the no-passes string as its
                // title.
                emptyStateLayoutUnAttachedPasses.showError(it.drawable, org.octa.tallato.R.string.attach_passes_no_passes, "")
            }
        })
    }

    private fun observeUnAttachPassLiveData() {
        // Each emission replaces the adapter's data and then resets the selection and the button,
        // so selections never carry over from an earlier list.
        listViewModel.unAttachPassLiveData.observe(viewLifecycleOwner, Observer {
            useTicketsAdapter.passType = PassType.UNATTACHED
            useTicketsAdapter.setPassesAndNotify(it)
            //Hide the display button whenever the passes are reloaded
            hideDisplayButton()
        })
    }

    /**
     * Needs listViewModel to be assigned already, so it is only called from onViewCreated after
     * the ViewModelProvider lookup.
     */
    private fun observerLiveData() {
        observeDisplayLiveData()
        observeUnAttachPassLiveData()
    }

    /**
     * A null pass is ignored; otherwise the pass is added if absent and removed if present, using
     * Pass equality.
     */
    private fun removeOrAddPassFromOrToList(pass: Pass?) {
        pass?.let {
            if (!selectedPasses.contains(pass)) {
                selectedPasses.add(pass)
            } else {
                selectedPasses.remove(pass)
            }
        }

    }

    /**
     * The pass's selected flag and its overlay change only when an overlay view is given; the flag
     * is flipped first and the overlay follows the new value.
     */
    private fun selectUnselectPass(pass: Pass?, selectedOverlay: LinearLayout?) {
        pass?.let {
            if (selectedOverlay != null) {
                it.selected = !it.selected
                if (it.selected) {
                    selectedOverlay.visibility = View.VISIBLE
                } else {
                    selectedOverlay.visibility = View.GONE
                }
            }
        }
    }

    /**
     * The title is optional, so a caller can pass only the message, as the three-or-more mismatch
     * case does.
     */
    private fun showErrorMessage(title: String? = null, message: String) {
        showDefaultErrorDialog(title, message)
    }



    override fun onLoadMoreClick() {

    }

    /**
     * Order matters: the list and flag are toggled first, so the accessibility label and the
     * button logic below both read the new selection.
     */
    override fun onClick(
            pass: Pass?,
            selectedOverlay: LinearLayout?,
            card: View?,
            noOfPasses: Int,
    ) {
        // Ignore clicks that come within 10 ms of the previous one
        var clicktime = Calendar.getInstance().timeInMillis
        // Drops a click that comes 10 ms or less after the last accepted one, for example last
        // 1000 and now 1008 is ignored; an ignored click does not update lastClickTime.
        if (clicktime - lastClickTime > 10) {
        lastClickTime = clicktime

        removeOrAddPassFromOrToList(pass)
        selectUnselectPass(pass, selectedOverlay)

        // A selected card offers "unselect" to screen readers and an unselected one offers
        // "select"; card must be non-null here.
        if (pass?.selected == true) {
            ViewCompat.setAccessibilityDelegate(
                card!!, AccessibilityDelegate(
                    getString(
                        org.octa.tallato.R.string.attach_passes_unselect_ticket_voonly
                    )
                )
            )
        } else {

            ViewCompat.setAccessibilityDelegate(
                card!!, AccessibilityDelegate(
                    getString(
                        org.octa.tallato.R.string.attach_passes_select_ticket_voonly
                    )
                )
            )
        }
        when {
            // If the button is already showing, it either fades out when the selection is now
            // empty or updates its count; if it is hidden, it bounces in only when noOfPasses is
            // positive.
            displayButton.visibility == View.VISIBLE -> {
                if (selectedPasses.isEmpty()) {
                    fadeOutButton()
                } else {
                    displayButton.text =
                        getString(org.octa.tallato.R.string.attach_passes_attach) + " (" + selectedPasses.size + ")"
                    announceNoOfTicketsSelectedAccessibility()
                }
            }
            noOfPasses > 0 -> {
                fadeInButtonWithBounce()
            }
        }
        }
    }

    override fun onMoreDotsClick(pass: Pass?) {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates without attaching, so container supplies only the layout parameters and the
        // fragment manager adds the view.
        val view = LayoutInflater.from(context).inflate(
            org.octa.tallato.R.layout.fragment_unattach_passes,
            container,
            false
        )
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Empties the selection when the fragment itself is destroyed, not merely its view.
        selectedPasses.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The factory returns this prebuilt instance for any requested class; ViewModelProvider
        // keeps the first instance it creates for this fragment, so on later calls the newly
        // obtained one goes unused.
        val unAttachedPassListViewModel = CustomerMobileApp.appComponent.getUnAttachedPassListViewModel()
        listViewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = unAttachedPassListViewModel as T
        }).get(UnAttachedPassListViewModel::class.java)



        // Observers are attached before useTicketsAdapter is assigned below. This works because
        // LiveData delivers only once viewLifecycleOwner is STARTED, which comes after
        // onViewCreated returns.
        observerLiveData()
        listViewModel.loadPasses()

        swipeRefreshLayoutUnAttachPass.setOnRefreshListener {
            listViewModel.onSwipeRefresh()
        }
        val layoutManager = LinearLayoutManager(activity)
        useTicketsAdapter =
            UseTicketsAdapterNew(activity).apply { passType = PassType.UNATTACHED }
        unAttachedPassRecyclerView.adapter = useTicketsAdapter
        useTicketsAdapter.setClickListener(this)
        uiComponent.initialiseAdapterAndAttachToRecycler(
            layoutManager,
            unAttachedPassRecyclerView,
            useTicketsAdapter,
            PassType.EXPIRED, this
        )
        analyticsPlatformAdapter.unAttachedPassScreenDisplayed()

        // Decides what to send on: passes with rider types must share at least one rider type, and
        // passes without rider types are sent along with them unchecked.
        displayButton.setOnClickListener {
            val passNotContainingRiderTypeList = mutableListOf<Pass>()
            val passContainingRiderTypeList = mutableListOf<Pass>()

            /*
               * The below forEach block helps us in splitting the tickets into two lists one list contains the pass without any riders. (passNotContainingRiderTypeList)
               * While other list contains the pass along with its associated riders (passContainingRiderTypeList)
               * */
            selectedPasses.forEach {
                if (it.riderTypes.isNullOrEmpty()) {
                    passNotContainingRiderTypeList.add(it)
                } else {
                    passContainingRiderTypeList.add(it)
                }
            }

            // When any pass has rider types, only those passes are intersected. For example
            // {ADULT, SENIOR}, {SENIOR, YOUTH} and {SENIOR} give [SENIOR].
            if (passContainingRiderTypeList.isNotEmpty()) {
                var commonRiderTypeList = mutableListOf<RiderType>()
                if (passContainingRiderTypeList.size == 1) {
                    // With a single such pass its own riderTypes list is sent as is; isNullOrEmpty
                    // above guarantees that it is non-null.
                    commonRiderTypeList = (passContainingRiderTypeList[0].riderTypes)
                    moveToTheNextScreen(commonRiderTypeList)
                } else if (passContainingRiderTypeList.size >= 2) {
                    val maxLimit: Int = passContainingRiderTypeList.size
                    commonRiderTypeList = (passContainingRiderTypeList[0].riderTypes)
                    val secondTicketRiderTypeList = passContainingRiderTypeList[1].riderTypes

                    /*
                    * The below code snippet helps in finding the common rider types present in all the selected tickets.
                    * */
                    commonRiderTypeList = commonRiderTypeList.intersect(secondTicketRiderTypeList).toMutableList()

                    /*
                    * If the common riders are not present in the selected tickets, then we would display a error message dialog.
                    * */
                    if (commonRiderTypeList.isEmpty()) {
                        val title: String = getString(org.octa.tallato.R.string.attach_passes_dialog_title_invalid_selection)
                        val message: String = getString(org.octa.tallato.R.string.attach_passes_dialog_error_rider_type_mismatch)
                        showErrorMessage(title, message)

                        return@setOnClickListener
                    } else if (passContainingRiderTypeList.size >= 3) {
                        // Narrows the set with each further pass and stops at the first empty
                        // result, for example [SENIOR] intersected with {YOUTH}, which shows an
                        // untitled dialog instead.
                        for (i in 2 until maxLimit) {
                            commonRiderTypeList = commonRiderTypeList.intersect(passContainingRiderTypeList[i].riderTypes).toMutableList()
                            if (commonRiderTypeList.isEmpty()) {
                                val message: String = getString(org.octa.tallato.R.string.attach_passes_dialog_error_rider_type_mismatch)
                                showErrorMessage(message = message)
                                return@setOnClickListener
                            }
                        }
                        /**
                         * All selected passes share at least one rider type, so the attach pass screen can be shown.
                         */
                        moveToTheNextScreen(commonRiderTypeList)
                    } else {
                        moveToTheNextScreen(commonRiderTypeList)
                    }
                }
            } else if (passNotContainingRiderTypeList.isNotEmpty()) {
                if (passNotContainingRiderTypeList.size == 1) {
                    moveToTheNextScreen(mutableListOf()/**We can pass the empty list here since selected tickets does not hold any riderType */
                    )
                } else if (passNotContainingRiderTypeList.size >= 2) {
                    moveToTheNextScreen(mutableListOf()/**We can pass the empty list here since selected tickets does not hold any riderType */
                    )
                }

            }

        }
    }

    /**
     * Passing null detaches the listener, after which the Attach button sends nothing on.
     */
    fun setAttachPassCallback(callback: AttachPassCallBackListener?) {
        this.attachPassCallback = callback
    }

    /**
     * Forwards connectivity to the view model; listViewModel is lateinit and so must have been
     * assigned in onViewCreated before this runs.
     */
    override fun onOnline() {
        listViewModel.setOnline(true)
    }

    override fun onOffline() {
        listViewModel.setOnline(false)
    }
}
