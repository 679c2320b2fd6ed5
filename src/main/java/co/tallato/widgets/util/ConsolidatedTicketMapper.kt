/*
 * Groups order items into display tickets. Each item is mapped to a key, and items that share a
 * key are merged into one ConsolidatedTicket by counting them and summing their totals. For sales,
 * the key joins the product uuid, the item name, the origin and the destination. For refunds, the
 * key is the item's own uuid and the ticket describes the credited item. Origin and destination
 * come from itinerary names in the device language, using long or short names as confHelper
 * decides per organization. If there are no filterAttributes, they come from the "origin_name" and
 * "destination_name" attributes instead.
 */
package co.tallato.widgets.util

import co.tallato.helpers.ConfHelper
import co.tallato.sdk.model.common.OrderItem
import java.util.Locale

@Suppress("UNUSED")
class ConsolidatedTicketMapper(
    private val confHelper: ConfHelper
) {
    /**
     * For example, three sale items with the same key and totals 2, 2 and 3 become one ticket with
     * quantity 3 and price 7. The returned order follows the hash map's values, not the input
     * order.
     */
    fun getConsolidatedTickets(
        orderItems: List<OrderItem>,
        isRefund: Boolean = false
    ): List<ConsolidatedTicket> {
        val consolidatedTicketMap = hashMapOf<String, ConsolidatedTicket>()
        for (orderItem in orderItems) {
            val key =
                if (isRefund) orderItem.uuid else getKeyForOrderItem(orderItem)
            // The first item seen for a key fixes the ticket's name and origin/destination text.
            // Later items with that key only add to the quantity and the price.
            if (consolidatedTicketMap.containsKey(key)) {
                val consolidatedTicket = consolidatedTicketMap[key]
                consolidatedTicket?.quantity = consolidatedTicket?.quantity!! + 1
                consolidatedTicket.price = consolidatedTicket.price + orderItem.total
                consolidatedTicketMap[key] = consolidatedTicket!!
            } else {
                consolidatedTicketMap[key] =
                    ConsolidatedTicket(
                        1,
                        getName(orderItem, isRefund),
                        getOD(if (isRefund) orderItem.creditedOrderItem else orderItem),
                        orderItem.total
                    )
            }
        }

        // The list is filled from the HashMap's values, so the ticket order is unspecified.
        val consolidatedTicketList = arrayListOf<ConsolidatedTicket>()
        consolidatedTicketList.addAll(consolidatedTicketMap.values)

        return consolidatedTicketList
    }

    /**
     * The parts are joined without a separator, and a null part is appended as the text "null".
     * Items missing the same fields can therefore share a key.
     */
    private fun getKeyForOrderItem(orderItem: OrderItem): String {
        return StringBuilder()
            .append(orderItem.product?.uuid)
            .append(orderItem.name)
            .append(this.getOrigin(orderItem))
            .append(this.getDestination(orderItem))
            .toString()
    }

    /**
     * When filterAttributes is present, the attributes fallback is never tried. A null itinerary,
     * or a name missing for the current language code (such as "en"), yields null.
     */
    private fun getDestination(orderItem: OrderItem?): String? {
        return if (orderItem?.filterAttributes != null) {
            var value: String? = null
            val itinerary = orderItem.filterAttributes?.itinerary
            val product = orderItem.product
            if (confHelper.isDisplayLongNameForOd(product?.organizationUuid)) {
                if (itinerary != null) {
                    val shortNames = itinerary.destination?.longName
                    shortNames?.let { value = it[Locale.getDefault().language] }
                }
            } else {
                if (itinerary != null) {
                    value = itinerary.destination?.shortName?.get(Locale.getDefault().language)
                }
            }
            value
        } else {
            if (orderItem?.attributes != null && orderItem.attributes.isNotEmpty()) {

                val value: String?
                value = this.getValueFromAttributes(orderItem, "destination_name")

                value
            } else {
                null
            }
        }
    }

    /**
     * Refunds use the credited item's product label, or its name if there is no label. Sales use
     * the item's translated label.
     */
    private fun getName(orderItem: OrderItem, isRefund: Boolean): String? {
        return if (isRefund) {
            orderItem.creditedOrderItem?.product?.labelName
                ?: orderItem.creditedOrderItem?.name
        } else {
            orderItem.translatedLabelName
        }
    }

    /**
     * Returns "origin/destination", for example "A/B", only when both parts resolve. Each part is
     * looked up twice.
     */
    private fun getOD(orderItem: OrderItem?): String? {
        return if (getOrigin(orderItem) != null && getDestination(orderItem) != null) {
            getOrigin(orderItem) + "/" + getDestination(orderItem)
        } else {
            null
        }
    }

    /**
     * Follows the same rules as getDestination. When there are no filterAttributes and the
     * attributes are null or empty, the result is null.
     */
    private fun getOrigin(orderItem: OrderItem?): String? {
        return if (orderItem?.filterAttributes != null) {
            var value: String? = null
            val itinerary = orderItem.filterAttributes?.itinerary
            val product = orderItem.product
            if (confHelper.isDisplayLongNameForOd(product?.organizationUuid)) {
                if (itinerary != null) {
                    val shortNames = itinerary.origin?.longName
                    shortNames?.let { value = it[Locale.getDefault().language] }
                }
            } else {
                if (itinerary != null) {
                    value = itinerary.origin?.shortName?.get(Locale.getDefault().language)
                }
            }
            value
        } else if (orderItem?.attributes != null) {
            if (orderItem.attributes.isNotEmpty()) {
                this.getValueFromAttributes(
                    orderItem,
                    "origin_name"
                )
            } else {
                null
            }
        } else {
            null
        }
    }

    /**
     * Returns the value of the first attribute whose key equals label. Returns null when the item,
     * its attributes or a match is missing.
     */
    private fun getValueFromAttributes(
        orderItem: OrderItem?,
        label: String
    ): String? {
        if (orderItem != null) {
            val attributesValue = orderItem.attributes
            if (attributesValue != null) {
                for (value in attributesValue) {
                    if (value.key.equals(label)) {
                        return value.value
                    }
                }
            }
        }
        return null
    }
}
