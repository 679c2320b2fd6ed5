/*
 * Shows the user's past orders as a paged list, four per request, newest first. onViewCreated
 * builds the adapter and fetches the first page. Each later page is fetched when the adapter's
 * load-more callback fires. Every successful page is appended to the shared orders list and handed
 * to the adapter, while currentPage tracks the last page the server confirmed. The loading dialog
 * built in onActivityCreated must exist by the time the first result reaches the observer, since
 * each Loading result shows it.
 */
package co.tallato.purchase_history

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider

import co.tallato.CustomerMobileApp
import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.base.BaseMvvmFragment
import co.tallato.domain.model.common.Result
import co.tallato.receipt.ReceiptActivity
import co.tallato.sdk.model.common.Order
import co.tallato.widgets.util.connectionErrorDialog
import co.tallato.widgets.util.isOnline

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.snackbar.Snackbar

import kotlinx.android.synthetic.main.fragment_order_history.*

import org.octa.tallato.R

import javax.inject.Inject

class OrderHistoryFragment : BaseMvvmFragment() {

    @Inject
    lateinit var analyticsPlatformAdapter: AnalyticsPlatformAdapter

    private lateinit var orderHistoryAdapter: OrderHistoryAdapter
    private lateinit var loadingDialog: MaterialDialog
    private lateinit var viewModel: OrderHistoryViewModel

    /**
     * Last page number confirmed by the server; starting at 0 makes the first request ask for page
     * 1, because each request asks for currentPage + 1.
     */
    private var currentPage: Int = 0
    /**
     * Orders gathered across all pages so far, resubmitted whole to the adapter after each page;
     * its size also decides the finish flag in showDefaultErrorDialog.
     */
    private var orders: MutableList<Order> = mutableListOf()

    companion object {}

    override fun onInject() {
        CustomerMobileApp.component.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this, OrderHistoryViewModelFactory(OrderHistoryViewModel::class.java)).get(OrderHistoryViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_order_history, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The click callback passes the tapped item to ReceiptActivity under the "Receipt" extra;
        // the load-more callback fetches the next page with the same paging state.
        orderHistoryAdapter = OrderHistoryAdapter(confHelper, clickListener = {
            startActivity(Intent(activity, ReceiptActivity::class.java).putExtra("Receipt", it))
        }, loadMoreListener = {
            loadReceipts()
        })
        orderHistoryRecView.adapter = orderHistoryAdapter
        loadReceipts()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The dialog text reads screenTitle from the host, which must be an OrderHistoryActivity, or
        // the cast throws.
        initLoadingDialog()
    }

    private fun initLoadingDialog() {
        loadingDialog = MaterialDialog.Builder(context!!)
                .content(getString(R.string.popup_getting) + " " + (activity as OrderHistoryActivity).screenTitle + "...")
                .progress(true, 0)
                .cancelable(false)
                .build()
    }

    private fun loadReceipts() {
        val context = context
        // When offline, only the connection dialog appears: no request is made and no analytics
        // event is sent.
        if (!context?.isOnline()!!) {
            context?.let { it.connectionErrorDialog() }
            return
        }
        // Each call registers a new observer on the returned LiveData, scoped to this fragment's
        // lifecycle.
        viewModel.getOrders(4, currentPage + 1, "time_purchased", "DESC")
                ?.observe(this, { result ->
                    if (result == null) return@observe

                    if (result is Result.Loading) {
                        loadingDialog.show()
                    } else if (result is Result.Success) {
                        loadingDialog.dismiss()
                        val data = result.data!!
                        // Nothing has ever been purchased: the dialog appears, the list stays
                        // untouched, and the message text becomes the analytics detail.
                        val successDetail: String = if (data.totalCount == 0 && data.orders.isEmpty()) {
                            showNoReceiptsAvailableDialog()
                            getString(R.string.purchase_history_no_purchases_have_been_made_yet)
                        } else if (data.totalCount > 0 && data.orders.isEmpty() && data.pagination?.next == null) {
                            Snackbar.make(orderHistoryRecView, R.string.purchase_history_popup_no_more_transactions, Snackbar.LENGTH_LONG).show()
                            orderHistoryRecView.visibility = View.VISIBLE
                            orderHistoryAdapter.isButtonVisible = false
                            orderHistoryAdapter.notifyDataSetChanged()
                            getString(R.string.purchase_history_popup_no_more_transactions)
                        } else if (data.totalCount > 0 && (data.orders.size < 4 || ((currentPage * 4) + (data.orders.size)) == data.totalCount)
                                && data.pagination?.next == null
                        ) {
                            orderHistoryRecView.visibility = View.VISIBLE
                            orders.addAll(data.orders)
                            orderHistoryAdapter.isButtonVisible = false
                            orderHistoryAdapter.submitList(orders)
                            orderHistoryAdapter.notifyDataSetChanged()
                            ""
                        } else {
                            orderHistoryRecView.visibility = View.VISIBLE
                            // More pages remain, so currentPage is taken from the server's page
                            // number. Example: after page 1 arrives, currentPage becomes 1 and the
                            // next load asks for page 2.
                            currentPage = data.pagination?.page!!
                            orders.addAll(data.orders)
                            orderHistoryAdapter.isButtonVisible = true
                            orderHistoryAdapter.submitList(orders)
                            ""
                        }
                        // Sent once per successful page; the detail is empty whenever orders were
                        // shown.
                        analyticsPlatformAdapter.purchaseHistoryScreenDisplayed(
                                next = currentPage,
                                status = "success",
                                detail = successDetail)

                    } else if (result is Result.Failure) {
                        loadingDialog.dismiss()
                        // Only the first error in the list is handled and reported to analytics.
                        val error = result.bmError[0]
                        handleError(error)
                        analyticsPlatformAdapter.purchaseHistoryScreenDisplayed(
                                next = currentPage,
                                status = "failure",
                                detail = error.message)
                    }
                })
    }

    private fun showNoReceiptsAvailableDialog() {
        AlertDialog.Builder(context!!)
                .setTitle(R.string.purchase_history_popup_no_receipt)
                .setMessage(R.string.purchase_history_no_purchases_have_been_made_yet)
                .setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
                .show()
    }

    /**
     * Use this to show error to the user.
     * Number of items in [orders] defines whether to close the current screen
     * or to retain it upon clicking OK.
     * @param title Title of the dialog. Optional.
     * @param errorMsg Error to show the user.
     * @param finishActivity Whether to finish the activity. Not used.
     */
    override fun showDefaultErrorDialog(title: String?, errorMsg: String?, finishActivity: Boolean) {
        // The caller's finishActivity value is replaced: finishing is requested only while no
        // orders are loaded. A failing first page therefore closes the screen, while a failure on
        // a later page keeps the list already shown.
        super.showDefaultErrorDialog(title, errorMsg, orders.size == 0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
