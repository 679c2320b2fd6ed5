/*
 * Shows a scrolling list of past orders, one row per order with its purchase date and time, total,
 * grouped ticket lines and a pending-payment marker, followed by one footer row holding a
 * load-more button. Lists passed to submitList are copied and diffed by order uuid, and
 * getItemCount adds one so the last position always maps to the footer. Order rows group their
 * items through getConsolidatedTickets, which keys items by product uuid, name, origin and
 * destination. The footer reads the shared isButtonVisible flag when it is bound and forwards
 * clicks to loadMoreListener.
 */
package co.tallato.purchase_history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import co.tallato.R.id
import co.tallato.helpers.ConfHelper
import co.tallato.sdk.Api.ApiUtility
import co.tallato.sdk.Utils
import co.tallato.sdk.model.common.Order
import co.tallato.sdk.model.common.OrderItem
import co.tallato.shopping_cart.TotalDetails
import co.tallato.shopping_cart.TotalDetailsItemView

import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import org.octa.tallato.R

import timber.log.Timber

class OrderHistoryAdapter(
        private val confHelper: ConfHelper,
        private val clickListener: (Order) -> Unit,
        private val loadMoreListener: () -> Unit
) : ListAdapter<Order, RecyclerView.ViewHolder>(

        OrderDiffCallback()
) {
    /**
     * Starts false, so the load-more button stays hidden until a caller sets this and the footer
     * is bound again.
     */
    var isButtonVisible: Boolean = false

    // One extra row for the load-more footer.
    override fun getItemCount(): Int = super.getItemCount() + 1

    /**
     * The footer always sits at the last position. With three orders, itemCount is 4 and position
     * 3 is the footer. With an empty list, position 0 is the footer, so the footer always shows.
     */
    override fun getItemViewType(position: Int) = when (position) {
        itemCount - 1 -> ITEM_FOOTER_VIEW
        else -> ITEM_NORMAL_VIEW
    }

    /**
     * getItem is reached only for order holders, whose positions are all below the footer index.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = when (holder) {
        is OrderHistoryViewHolder -> holder.bind(getItem(position))
        is OrderHistoryFooterViewHolder -> holder.bind()
        else -> {
        }
    }

    /**
     * Any view type other than ITEM_NORMAL_VIEW gets the footer layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when {
        viewType == ITEM_NORMAL_VIEW -> {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.order_history_item, parent, false)
            OrderHistoryViewHolder(view)
        }
        else -> {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.order_history_footer_item, parent, false)
            OrderHistoryFooterViewHolder(view)
        }
    }

    /**
     * Submitting a fresh ArrayList means later edits to the caller's mutable list cannot change
     * the adapter's copy. It also means that resubmitting the same list object still triggers a
     * diff.
     */
    override fun submitList(list: MutableList<Order>?) = super.submitList(if (list == null) null else ArrayList(list))

    /**
     * One summary line per group of matching order items. Its quantity is mutable so that
     * consolidation can count in place. Equality and hashing cover all three fields.
     */
    private class ConsolidatedTicket(var quantity: Int, val name: String?, val originDest: String?) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ConsolidatedTicket) return false

            if (quantity != other.quantity) return false
            if (name != other.name) return false
            if (originDest != other.originDest) return false

            return true
        }

        override fun hashCode(): Int {
            var result = quantity
            result = 31 * result + (name?.hashCode() ?: 0)
            result = 31 * result + (originDest?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "ConsolidatedTicket(quantity=$quantity, name=$name, OriginDest=$originDest)"
        }

    }

    inner class OrderHistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(order: Order) {

            itemView.apply {

                // If the timestamp yields no calendar, the date text is not set in this bind.
                val calendar = ApiUtility.getCalendarFromS(order.timePurchased)

                val date = calendar?.time

                date?.apply {

                    // The text is the date, then the time, then the device's local time zone, with
                    // both formats taken from confHelper.
                    findViewById<TextView>(R.id.dateTimeTextView).text = "${confHelper.dateDisplayFormat.format(date)} ${confHelper.timeDisplayFormat.format(date)} ${Utils.getLocalTimeZone()}"

                }
                Timber.tag("TimeZoneLogging").d(Utils.getLocalTimeZone())
                findViewById<TextView>(R.id.totalTextView).text = confHelper.getConfigurationPurchaseOptionsCurrencySymbol(order.total).toString()

                // Each bind replaces the listener, so a recycled row reports the order it now
                // shows.
                setOnClickListener {
                    clickListener(order)
                }

                val ticketsView = findViewById<LinearLayout>(R.id.ticketsView)

                // Rows are recycled, so ticket views from an earlier bind must be cleared or they
                // would pile up.
                ticketsView.removeAllViews()

                // A null item list leaves the tickets area empty.
                order.orderItems?.let { orderItems ->
                    val tickets = getConsolidatedTickets(orderItems)
                    tickets.forEach {
                        ticketsView.addView(TotalDetailsItemView(context = ticketsView.context,
                                item = TotalDetails.Builder()
                                        .setTitle(it.name)
                                        .setQuantity("${it.quantity}x")
                                        .setOriginDestination(it.originDest)
                                        .setTextColor(confHelper.collectionThemePrimaryTextColor)
                                        .build()))
                    }
                }

                // Only the exact status string shows the marker. The safe call lets this bind run
                // on layouts that lack the view.
                if (order.paymentStatus == "PAYMENTS_PENDING") {
                    findViewById<TextView>(R.id.textViewOrderStatus)?.visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.textViewOrderStatus)?.visibility = View.GONE
                }
            }
        }
    }

    inner class OrderHistoryFooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind() {
            // isButtonVisible is read only at bind time. Changing it takes effect only after the
            // footer is bound again.
            if (!isButtonVisible) {
                itemView.findViewById<Button>(id.buttonLoadMore).visibility = View.GONE
            } else {
                itemView.findViewById<Button>(id.buttonLoadMore).visibility = View.VISIBLE
            }
            // The listener is attached even while the button is hidden.
            itemView.findViewById<Button>(id.buttonLoadMore)
                    .setOnClickListener { loadMoreListener() }
        }
    }

    /**
     * Counts order items that share a key, skipping items with a negative total. For example, two
     * items with the same product, name and A→B route plus one item with an A→C route give tickets
     * with quantities 2 and 1. The title comes from the first item of each group. The output order
     * follows HashMap iteration, not item order.
     */
    private fun getConsolidatedTickets(orderItems: List<OrderItem>): List<ConsolidatedTicket> {

        val consolidatedTickets = HashMap<String, ConsolidatedTicket?>()

        orderItems.forEach { orderItem ->

            val key = getKeyForOrderItem(orderItem)
            if (orderItem.total >= 0) {
                if (consolidatedTickets.containsKey(key)) {

                    consolidatedTickets[key]?.let {
                        it.quantity = it.quantity + 1
                    }

                    consolidatedTickets[key] = consolidatedTickets[key]

                } else {
                    consolidatedTickets[key] = ConsolidatedTicket(quantity = 1, name = orderItem.translatedLabelName, originDest = getOD(orderItem))
                }
            }
        }
        val finalListOfTickets: MutableList<ConsolidatedTicket> = mutableListOf()

        // Only non-null tickets are ever stored, so filterNotNull here just narrows the type.
        finalListOfTickets.addAll(consolidatedTickets.values.filterNotNull())

        return finalListOfTickets
    }

    /**
     * The parts are joined with no separator, and null parts appear as the text "null".
     */
    private fun getKeyForOrderItem(orderItem: OrderItem) = "${orderItem.product?.uuid}${orderItem.name}${getOrigin(orderItem)}${getDestination(orderItem)}"

    /**
     * Returns "origin/destination" only when both names are found, for example "A/B". Otherwise it
     * returns null, so no route is shown.
     */
    private fun getOD(orderItem: OrderItem) = if (getOrigin(orderItem) != null && getDestination(orderItem) != null)
        "${getOrigin(orderItem)}/${getDestination(orderItem)}"
    else
        null

    /**
     * Prefers the itinerary in filterAttributes and picks the long or short name per the product's
     * organization. The name map is looked up by the default locale's language code, such as "en".
     * Without filterAttributes, it falls back to the "origin_name" attribute.
     */
    private fun getOrigin(orderItem: OrderItem): String? = orderItem.let {

        val originName = if (it.filterAttributes != null) {


            val itinerary = it.filterAttributes?.itinerary

            if (confHelper.isDisplayLongNameForOd(it.product?.organizationUuid)) {
                itinerary?.origin?.longName?.get(Locale.getDefault().language)

            } else {
                itinerary?.origin?.shortName?.get(Locale.getDefault().language)
            }
        } else {
            if ((it.attributes?.size ?: 0) > 0) getValueFromAttributes(it, "origin_name") else null
        }

        originName
    }

    /**
     * Mirrors getOrigin for the destination, falling back to the "destination_name" attribute.
     */
    private fun getDestination(orderItem: OrderItem): String? = orderItem.let {
        val destinationName = if (it.filterAttributes != null) {


            val itinerary = it.filterAttributes?.itinerary


            if (confHelper.isDisplayLongNameForOd(it.product?.organizationUuid)) {
                itinerary?.destination?.longName?.get(Locale.getDefault().language)

            } else {
                itinerary?.destination?.shortName?.get(Locale.getDefault().language)
            }
        } else {
            if ((it.attributes?.size ?: 0) > 0) getValueFromAttributes(it, "destination_name") else null
        }

        destinationName
    }


    /**
     * Returns the first attribute with a matching key, or null if there is none.
     */
    private fun getValueFromAttributes(orderItem: OrderItem, key: String): String? =
            orderItem.attributes?.firstOrNull { it.key == key }?.value

    /**
     * Both checks compare only uuid. An order whose other fields change but whose uuid stays the
     * same counts as unchanged, so its row is not rebound.
     */
    class OrderDiffCallback : DiffUtil.ItemCallback<Order>() {
        override fun areItemsTheSame(oldItem: Order, newItem: Order): Boolean =
                oldItem.uuid == newItem.uuid

        override fun areContentsTheSame(oldItem: Order, newItem: Order): Boolean =
                oldItem.uuid == newItem.uuid
    }


    /**
     * These values are returned by getItemViewType and matched in onCreateViewHolder.
     */
    companion object {
        private const val ITEM_NORMAL_VIEW = 0
        private const val ITEM_FOOTER_VIEW = 1
    }
}
