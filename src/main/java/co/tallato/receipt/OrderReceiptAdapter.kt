/*
 * Shows each section of a receipt as one row of the list: a purchase and, when there is one, its
 * refund. The adapter binds the OrderData at a position to a fresh or recycled holder, and bind
 * rewrites every field of the row, rebuilding the ticket lines from scratch. Amounts are in cents
 * and go through confHelper's currency formatting; the date uses confHelper's date and time
 * formats with the local time zone.
 */
package co.tallato.receipt

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.tallato.helpers.ConfHelper
import co.tallato.sdk.Api.ApiUtility
import co.tallato.sdk.Utils

import org.octa.tallato.R

/**
 * The sections of a receipt (see [OrderData]): each with its title, date, tickets
 * ("Nx name origin/destination price"), amounts and the payments made with [paymentType].
 */
class OrderReceiptAdapter(
    private val orderDataList: List<OrderData>,
    private val confHelper: ConfHelper,
    private val paymentType: String?
) : RecyclerView.Adapter<OrderReceiptAdapter.OrderReceiptViewHolder>() {

    override fun getItemCount() = orderDataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        OrderReceiptViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.order_receipt_item, parent, false))

    override fun onBindViewHolder(holder: OrderReceiptViewHolder, position: Int) = holder.bind(orderDataList[position])

    inner class OrderReceiptViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Every field is set on every bind, so nothing from a recycled row's earlier section
        // remains visible.
        fun bind(orderData: OrderData) = with(itemView) {
            val context = context
            // Each amount goes through the configured currency formatter, which takes cents.
            fun amount(cents: Int) = confHelper.getConfigurationPurchaseOptionsCurrencySymbol(cents)
            // orderType 2 is a refund; any other value is drawn as the original order.
            val isRefund = orderData.orderType == 2

            findViewById<TextView>(R.id.orderReceiptTitleTextView).setText(
                if (isRefund) R.string.receipt_refund else R.string.receipt_original_order)
            // An unparseable dateTime makes the chain null, which leaves the date line empty;
            // otherwise it reads as date, time and local time zone.
            findViewById<TextView>(R.id.orderReceiptDateTextView).text =
                ApiUtility.getCalendarFromS(orderData.dateTime)?.time?.let {
                    "${confHelper.dateDisplayFormat.format(it)} ${confHelper.timeDisplayFormat.format(it)} ${Utils.getLocalTimeZone()}"
                }

            val items = findViewById<LinearLayout>(R.id.orderReceiptItemsLayout)
            // A recycled row still holds the previous section's ticket lines, so they are removed
            // before adding the new ones.
            items.removeAllViews()
            orderData.orderItemList.forEach { ticket ->
                items.addView(TextView(context).apply {
                    // listOfNotNull drops a null name or originDest; example: quantity 2 with no
                    // route gives "2x name price", with the price formatted from cents.
                    text = listOfNotNull("${ticket.quantity}x", ticket.name, ticket.originDest, amount(ticket.price))
                        .joinToString(" ")
                })
            }

            findViewById<TextView>(R.id.orderReceiptSubTotalTextView).apply {
                text = context.getString(R.string.receipt_subtotal, amount(orderData.subTotal))
                // Refund sections hide the subtotal and keep only the total.
                visibility = if (isRefund) View.GONE else View.VISIBLE
            }
            findViewById<TextView>(R.id.orderReceiptDiscountTextView).apply {
                text = context.getString(R.string.receipt_discount, amount(orderData.discount))
                // A zero discount hides the discount line.
                visibility = if (orderData.discount > 0) View.VISIBLE else View.GONE
            }
            findViewById<TextView>(R.id.orderReceiptTotalTextView).text =
                context.getString(R.string.receipt_total, amount(orderData.total))

            findViewById<TextView>(R.id.orderReceiptPaymentTextView).text =
                if (orderData.paymentStatus == "PAYMENTS_PENDING") {
                    context.getString(R.string.receipt_payment_pending)
                } else {
                    orderData.payments.joinToString("\n") {
                        // Each payment line names the same paymentType given to the adapter, with
                        // its own amount; lines are joined by newlines.
                        context.getString(R.string.receipt_payment_format, paymentType.orEmpty(), amount(it.amount))
                    }
                }
        }
    }
}
