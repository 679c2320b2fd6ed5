/*
 * Shows the receipt for an Order passed in the fragment arguments under "Receipt", which
 * newInstance puts there. onViewCreated stores that order in the order field, fills the
 * fare-medium and order-number views, and gives the recycler one or two sections built by
 * mapToOrderData. For INCOMM orders still in PAYMENTS_PENDING it shows a complete-transaction
 * button. That button asks ReceiptViewModel for barcode details, and observeLiveData then opens
 * SelectRetailerActivity with details from the same stored order. While the request runs, the view
 * model's display updates swap the button for a progress bar.
 */
package co.tallato.receipt

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import co.tallato.CustomerMobileApp
import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.base.BaseMvvmFragment
import co.tallato.domain.model.common.Display
import co.tallato.incomm.SelectRetailerActivity
import co.tallato.sdk.model.common.Order
import co.tallato.sdk.model.common.OrderItem
import co.tallato.widgets.util.ConsolidatedTicketMapper
import co.tallato.widgets.util.hide
import co.tallato.widgets.util.invisible
import co.tallato.widgets.util.show
import kotlinx.android.synthetic.main.fragment_receipt.*
import org.octa.tallato.R
import java.util.Locale
import javax.inject.Inject

class ReceiptFragment : BaseMvvmFragment() {

    /**
     * Filled by onInject through the app component, and used at the end of onViewCreated.
     */
    @Inject
    lateinit var analyticsPlatformAdapter: AnalyticsPlatformAdapter
    private lateinit var viewModel: ReceiptViewModel
    /**
     * Stays null when the arguments hold no "Receipt" order; the button click and intent extras
     * then see null.
     */
    private var order: Order? = null

    /**
     * Splits one order into an original section and an optional refund section. Items named
     * exactly "Refund" and payments with a negative amount go to the refund section; everything
     * else goes to the original. Discount, subtotal and total are filled only on the original
     * section.
     */
    private fun mapToOrderData(order: Order): List<OrderData> {

        // Both sections take the order's payment status; only the orderType value differs (1 here,
        // 2 for refund).
        val orderDataForOriginal =
            OrderData(
                orderType = 1,
                paymentStatus = order.paymentStatus
            )

        val orderDataForRefund =
            OrderData(
                orderType = 2,
                paymentStatus = order.paymentStatus
            )

        val consolidatedTicketMapper =
            ConsolidatedTicketMapper(
                confHelper
            )

        // The refund section gets no discount or subtotal, and its total is set only when it is
        // added below.
        orderDataForOriginal.apply {
            discount = order.totalOrderDiscount
            subTotal = order.originalTotal
            total = order.total
        }

        val originalTicket: MutableList<OrderItem> = mutableListOf()
        val refundTicket: MutableList<OrderItem> = mutableListOf()

        order.orderItems?.forEach {
            if (it.name == "Refund") {
                refundTicket.add(it)
            } else {
                originalTicket.add(it)
            }
        }

        // Item lists are consolidated before display; the refund list is mapped with the extra
        // true flag.
        orderDataForOriginal.orderItemList.addAll(
            consolidatedTicketMapper.getConsolidatedTickets(originalTicket)
        )

        orderDataForRefund.orderItemList.addAll(
            consolidatedTicketMapper.getConsolidatedTickets(refundTicket, true)
        )

        // For example, payments of 5.00 and -2.00 put the 5.00 in the original section and the
        // -2.00 in the refund section.
        order.payments?.forEach { payment ->
            if (payment.amount < 0) {
                orderDataForRefund.payments.add(payment)
            } else {
                orderDataForOriginal.payments.add(payment)
            }
        }

        // The original section takes its time from the first item and the refund section from the
        // last. If orderItems is null, toString on the null time gives the text "null".
        orderDataForOriginal.dateTime = order.orderItems?.first()?.timePurchased.toString()
        orderDataForRefund.dateTime = order.orderItems?.last()?.timePurchased.toString()

        return mutableListOf<OrderData>().apply {
            add(orderDataForOriginal)
            // The refund section is returned only when it has items; its payments and time may
            // still have been set above.
            if (orderDataForRefund.orderItemList.isNotEmpty()) {
                orderDataForRefund.total = order.refund
                add(orderDataForRefund)
            }
        }
    }

    private fun observeLiveData() {
        with(viewModel) {
            // Builds the retailer-selection intent from the stored order when barcode details
            // arrive.
            barcodeDetailsLiveData.observe(viewLifecycleOwner) { barcodeDetail ->
                val intent = Intent(activity, SelectRetailerActivity::class.java)
                intent.putExtra("INCOMM_BARCODE_DETAIL", barcodeDetail)
                intent.putExtra("ORDER_INCOMM_AMOUNT", order?.total)
                intent.putExtra("INTENT_INCOMM_ORDER_UUID", order?.uuid)
                val orderProductNotEmpty = !(order?.orderItems.isNullOrEmpty())
                // The wallet-load flag depends only on the first item's product type name.
                if (orderProductNotEmpty && (order?.orderItems?.get(0)?.product?.typeName ==
                            "LOAD_STORED_VALUE")
                ) {
                    intent.putExtra("INCOMM_HISTORY_WALLET_LOAD", true)
                }
                startActivity(intent)
            }
            errorLiveData.observe(viewLifecycleOwner) { error ->
                error?.let { handleError(it) }
            }
            // Only ProgressBar displays are handled: VISIBLE swaps the button for the spinner,
            // GONE swaps them back, and any other visibility changes nothing.
            displayLiveData.observe(viewLifecycleOwner) { display ->
                when (display) {
                    is Display.ProgressBar -> {
                        if (display.visibility == View.VISIBLE) {
                            barcodeDetailProgressBar.show()
                            receiptCompleteTransactionButton
                                .invisible()
                        } else if (display.visibility == View.GONE) {
                            receiptCompleteTransactionButton.show()
                            barcodeDetailProgressBar.hide()
                        }
                    }
                    else -> Unit
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment instance is kept across configuration changes, so the order field survives
        // them.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_receipt,
            container,
            false
        )
    }

    override fun onInject() {
        CustomerMobileApp.component.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The factory builds ReceiptViewModel with no arguments; the view model injects its own
        // dependencies in init.
        viewModel = ViewModelProvider(
            this,
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    ReceiptViewModel() as T
            }
        )[ReceiptViewModel::class.java]
        arguments?.getParcelable<Order>("Receipt")?.let {
            order = it
            it.fareMediumReceipt?.let { fareMedium ->
                if (!fareMedium.cardNumber.isNullOrEmpty()) {
                    fareMediumBorderView.show()
                    fareMediumCardNumberTextView.show()
                    fareMediumCardNumberTextView.text =
                        getString(R.string.receipt_order_fare_medium_card_number_format,
                            fareMedium.cardNumber)
                }
                if (!fareMedium.nickName.isNullOrEmpty()) {
                    fareMediumBorderView.show()
                    fareMediumCardNameTextView.show()
                    fareMediumCardNameTextView.text =
                        getString(R.string.receipt_order_fare_medium_card_nick_name,
                            fareMedium.nickName)
                }
            }
            // Space out the characters and spell out '-' and '0' so screen readers read the number one by one
            val referenceNumber = it.referenceNumber?.replace(".(?!$)".toRegex(), "$0 ")?.
            replace("-","dash")?.replace("0", "zero")
            orderNumberTextView.contentDescription =
                String.format(getString(R.string.purchase_history_order_number_is), referenceNumber)
            orderNumberTextView.text =
                String.format(getString(R.string.receipt_order_number_format,
                    it.referenceNumber))

            orderReceiptRecycler.layoutManager = LinearLayoutManager(context)

            // The adapter also gets the payment type and confHelper, besides the sections from
            // mapToOrderData.
            orderReceiptRecycler.adapter =
                OrderReceiptAdapter(
                    mapToOrderData(it),
                    confHelper,
                    it.paymentType
                )

            // The payment type must equal "incomm" uppercased, with pending payment status, for
            // the button to be shown; every other case hides it.
            if (order?.paymentType == "incomm".uppercase(Locale.getDefault())) {
                if (order?.paymentStatus == "PAYMENTS_PENDING") {
                    receiptCompleteTransactionButton.visibility =
                        View.VISIBLE
                } else {
                    receiptCompleteTransactionButton.visibility =
                        View.GONE
                }
            } else {
                receiptCompleteTransactionButton.visibility =
                    View.GONE
            }
        }

        // With no uuid, no request is made, but the loading announcement is still spoken.
        receiptCompleteTransactionButton.setOnClickListener {
            order?.uuid?.let {
                viewModel.getBarcodeDetails(it)
            }
            barcodeDetailProgressBar.announceForAccessibility(getString(R.string.loading))
        }
        analyticsPlatformAdapter.receiptScreenDisplayed()
        // Observers are bound to viewLifecycleOwner, so they are removed when the view is
        // destroyed and added again on the next onViewCreated.
        observeLiveData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Use this to create the fragment, because onViewCreated only reads the order from these
         * arguments.
         */
        fun newInstance(order: Order): ReceiptFragment {
            val fragment =
                ReceiptFragment()
            val bundle = Bundle().apply {
                putParcelable("Receipt", order)
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
