package co.tallato.receipt

import co.tallato.sdk.model.common.OrderPayment
import co.tallato.widgets.util.ConsolidatedTicket

/**
 * One section of a receipt: the original purchase (orderType 1) or its refund (orderType 2), with
 * its tickets, payments and amounts in cents.
 */
class OrderData(val orderType: Int, val paymentStatus: String?) {
    var discount: Int = 0
    var subTotal: Int = 0
    var total: Int = 0
    /** The server time of the section's purchase or refund. */
    var dateTime: String = ""
    val orderItemList: MutableList<ConsolidatedTicket> = mutableListOf()
    val payments: MutableList<OrderPayment> = mutableListOf()
}
