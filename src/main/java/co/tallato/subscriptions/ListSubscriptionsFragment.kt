/*
 * Lists the user's subscriptions and lets each one be cancelled. When the hosting activity's
 * intent carries a "fare_media_id" extra, it lists that fare medium's auto-renewals instead.
 * SubscriptionsViewModel returns LiveData for loading and cancelling, and its results switch an
 * empty-state layout between loading, content, empty and error. Loads start from onViewCreated,
 * pull-to-refresh, the connectivity observer whenever it reports online, and the retry action of
 * the fare error view. fareMediaId, read in onCreate, selects the wording, dialogs and request
 * body throughout, while the adapter's list is the record of what is on screen.
 */
package co.tallato.subscriptions

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent

import androidx.lifecycle.ViewModelProvider

import co.tallato.CustomerMobileApp
import co.tallato.base.BaseMvvmFragment
import co.tallato.databinding.FragmentSubcriptionsBinding
import co.tallato.domain.model.common.Result
import co.tallato.sdk.model.subscriptions.Subscriptions
import co.tallato.use_tickets.UseTicketsAccessibility
import co.tallato.widgets.util.ConnectivityLiveData
import co.tallato.widgets.util.isOnline

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.StackingBehavior
import com.google.gson.JsonObject

import me.grantland.widget.AutofitHelper

import org.octa.tallato.R

class ListSubscriptionsFragment : BaseMvvmFragment() {

    private lateinit var subscriptionsAdapter: SubscriptionsAdapter
    private lateinit var viewModel: SubscriptionsViewModel
    private var connectivityLiveData: ConnectivityLiveData? = null

    /**
     * With a fare medium id the button shows the upper-cased remove string, otherwise the
     * unsubscribe string.
     */
    private fun getCancelButtonText(): String {
        return if (!TextUtils.isEmpty(fareMediaId)) {
            getString(R.string.shopping_cart_remove).toUpperCase()
        } else {
            getString(R.string.subscription_unsubscribe)
        }
    }

    /**
     * Each call adds an observer to the LiveData returned by getSubscriptions. On success a new
     * adapter replaces the current one, or the empty state shows when the list is null or empty.
     * On failure while offline the connectivity error shows. When online, content stays visible
     * only if the adapter already holds items, and the first error goes to handleError.
     */
    private fun loadSubscriptions() {
        with(binding) {
            var loadingText = if (!TextUtils.isEmpty(fareMediaId)) {
                    getString(R.string.pass_auto_renewals_removing_loading)
            } else {
                // Without a fare medium id the text joins the loading prefix with the activity's
                // title, so the host must be a ListSubscriptionsActivity or the cast throws.
                getString(R.string.popup_getting) +" "+( activity as ListSubscriptionsActivity).title
            }
            emptyStateLayout.showLoading(R.drawable.ic_subscription_ticket_filled, "$loadingText...")
            swipeRefreshLayout.isRefreshing = true

            viewModel.getSubscriptions(fareMediaId).observe(viewLifecycleOwner) { subscriptions ->
                subscriptions?.let {
                    if (it is Result.Success) {
                        run {
                            swipeRefreshLayout.isRefreshing = false
                            it.data?.let { data ->
                                val subscriptionList = data.subscriptions
                                if (subscriptionList.isNullOrEmpty()) {
                                    showEmpty()
                                } else {
                                    emptyStateLayout.showContent()
                                    // Later removals in unSubscribe act on the adapter built here,
                                    // not on the initial empty one.
                                    subscriptionsAdapter =
                                        SubscriptionsAdapter(confHelper,
                                            data.subscriptions,
                                            getCancelButtonText(),
                                            onItemClick = { subscription ->
                                                if (!TextUtils.isEmpty(fareMediaId)) {
                                                    showAutoRenewalDialog(subscription)
                                                } else {
                                                    unSubscribe(subscription)
                                                }
                                            })
                                    subscriptionRecyclerView.adapter = subscriptionsAdapter
                                }
                            }
                        }
                    } else if (it is Result.Failure) {
                        // The connectivity check chooses between the full error view and keeping
                        // the current content under an error dialog.
                        if (!context?.isOnline()!!) {
                            showError()
                        } else {
                            if (subscriptionsAdapter.subscriptionList.isNotEmpty()) emptyStateLayout.showContent()
                            handleError(it.bmError[0])
                        }
                        swipeRefreshLayout.isRefreshing = false
                    }
                }
            }
        }
    }

    private fun setAccessibilityForEmptyView() {
        // After 5000 ms, if the fragment is still attached, the empty view is made focusable and a
        // focus event is sent so screen readers announce the empty message.
        binding.emptyStateLayout.postDelayed({
            if (activity != null) {
                binding.emptyStateLayout.isFocusable = true
                binding.emptyStateLayout.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
            }
        }, 5000)
    }

    /**
     * Asks for confirmation before an auto-renewal is removed: positive calls unSubscribe, and
     * negative only dismisses. The dialog is kept in autoRenewalDialog so that onOffline can close
     * it.
     */
    private fun showAutoRenewalDialog(subscription: Subscriptions) {
        autoRenewalDialog = MaterialDialog.Builder(activity!!)
                .title(R.string.pass_auto_renewals_cancel_popup_title)
                .stackingBehavior(StackingBehavior.ALWAYS)
                .content(
                    if (confHelper.getUseWordingFare()) R.string.pass_auto_renewals_cancel_popup_content_fare
                    else R.string.pass_auto_renewals_cancel_popup_content
                )
                .positiveText(getString(R.string.pass_auto_renewals_cancel_popup_button))
                .negativeText(getString(R.string.popup_cancel).toUpperCase())
                .positiveColor(confHelper.getDataThemeAccentColor())
                .negativeColor(confHelper.getDataThemeAccentColor())
                .callback(object : MaterialDialog.ButtonCallback() {
                    override fun onPositive(dialog: MaterialDialog) {
                        super.onPositive(dialog)
                        unSubscribe(subscription)
                    }

                    override fun onNegative(dialog: MaterialDialog) {
                        super.onNegative(dialog)
                        dialog.dismiss()
                    }

                }
                ).build()
        try {
            // Autofit shrinks the positive button's text to fit, and any exception is caught so
            // the dialog is still shown.
            autoRenewalDialog?.let { AutofitHelper.create(it.getActionButton(DialogAction.POSITIVE)) }
        } catch (exception: Exception) {
            exception.stackTrace
        }
        autoRenewalDialog?.show()
        // Once shown, the content is announced for accessibility without the double-tap hint.
        autoRenewalDialog?.contentView?.let {
            UseTicketsAccessibility.announceAccessibilityWithoutDoubleTapHint(
                it
            )
        }
    }

    /**
     * Without a fare medium id the generic no-data message is used. With one,
     * confHelper.getUseWordingFare picks the fare or non-fare wording.
     */
    private fun showEmpty() {
        with(binding) {
            emptyStateLayout.showEmpty(
                R.drawable.ic_subscription_ticket_filled,
                if (TextUtils.isEmpty(fareMediaId)) R.string.subscriptions_popup_no_data
                else if (confHelper.getUseWordingFare()) R.string.pass_auto_renewals_no_data_fare else R.string.pass_auto_renewals_no_data
            )
            setAccessibilityForEmptyView()
        }
    }

    /**
     * Only the fare medium variant offers a retry button, which calls loadSubscriptions again.
     */
    private fun showError() {
        if (TextUtils.isEmpty(fareMediaId)) {
            binding.emptyStateLayout.showError(
                R.drawable.error_material,
                R.string.network_connectivity_error,
                R.string.network_connectivity_error_message
            )
        } else {
            //For fare error layout
            binding.emptyStateLayout.showError(
                R.drawable.error_material,
                R.string.network_connectivity_error,
                R.string.network_connectivity_error_message,
                R.string.autoload_retry,
                action = {
                    loadSubscriptions()
                })
        }
    }

    /**
     * When offline, the method stops at the error view. The body always carries
     * create_subscription false, plus faremedia_id when one is set, e.g.
     * {"create_subscription":false,"faremedia_id":"F1"}.
     */
    private fun unSubscribe(subscription: Subscriptions) {
        if (!context?.isOnline()!!) {
            showError()
            return
        }
        val loadingText = if (TextUtils.isEmpty(fareMediaId)) R.string.subscription_unsubscribing
        else R.string.pass_auto_renewals_removing_loading

        binding.emptyStateLayout.showLoading(R.drawable.ic_subscription_ticket_filled, "${getString(loadingText)}...")
        val json = JsonObject()
        json.addProperty("create_subscription", false)

        if (!TextUtils.isEmpty(fareMediaId)) {
            json.addProperty("faremedia_id", fareMediaId)
        }

        viewModel.cancelSubscriptions( subscription.subscriptionUuid , json).observe(viewLifecycleOwner) {
            if (it is Result.Success) {
                // On success the item leaves the adapter's list and the list is redrawn. With 3
                // items, 2 remain and the content stays; with 1, none remain and the empty state
                // shows.
                subscriptionsAdapter.subscriptionList.remove(subscription)
                subscriptionsAdapter.notifyDataSetChanged()
                if (subscriptionsAdapter.subscriptionList.size > 0) binding.emptyStateLayout.showContent()
                else showEmpty()
            } else if (it is Result.Failure) {
                // On failure the loading view gives way to the unchanged list before the error is
                // handled.
                binding.emptyStateLayout.showContent()
                handleError(it.bmError[0])
            }
        }
    }

    /**
     * Serves only as the initial empty list for the adapter created in onViewCreated.
     */
    private var subscriptions: MutableList<Subscriptions> = mutableListOf()
    private var fareMediaId: String? = null
    private var autoRenewalDialog: MaterialDialog? = null
    private lateinit var binding : FragmentSubcriptionsBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before any other use of fareMediaId. A null or empty value means plain
        // subscriptions mode.
        fareMediaId = activity?.intent?.getStringExtra("fare_media_id")
        viewModel =
            ViewModelProvider(
                this, createViewModel(SubscriptionsViewModel::class.java)
            ).get(SubscriptionsViewModel::class.java)
        // Observed with the fragment, not its view, as lifecycle owner. Each online report reloads
        // the list and each offline report shows the error view.
        connectivityLiveData = ConnectivityLiveData(activity?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        connectivityLiveData?.observe(this) { isOnline ->
            if (isOnline) loadSubscriptions() else showError()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding= FragmentSubcriptionsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onInject() {
        CustomerMobileApp.component.inject(this)
    }

    /**
     * Closes an open auto-renewal confirmation when connectivity is lost.
     */
    override fun onOffline() {
        super.onOffline()
        autoRenewalDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An adapter exists before the first load so that the failure branch and unSubscribe can
        // read its list even before any success has arrived.
        subscriptionsAdapter = SubscriptionsAdapter(confHelper, subscriptions, getCancelButtonText(),onItemClick = { subscription ->
            if (!TextUtils.isEmpty(fareMediaId)) {
                showAutoRenewalDialog(subscription)
            } else {
                unSubscribe(subscription)
            }
        })

        with(binding){
            subscriptionRecyclerView.adapter = subscriptionsAdapter
            loadSubscriptions()
            swipeRefreshLayout.setOnRefreshListener {
                loadSubscriptions()
            }
        }

    }

    override fun showDefaultErrorDialog(title: String?, errorMsg: String?, finishActivity: Boolean) {
        // The caller's finishActivity is ignored. The activity is finished only when the
        // adapter's list is empty.
        super.showDefaultErrorDialog(title, errorMsg, subscriptionsAdapter.subscriptionList.size == 0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
