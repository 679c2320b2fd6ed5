/*
 * Holds a ticket line with quantity, name, origin-destination and price, with value equality over
 * all four fields.
 */
package co.tallato.widgets.util

class ConsolidatedTicket(var quantity: Int,
                         val name: String?,
                         val originDest: String?,
                         var price: Int) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConsolidatedTicket) return false

        if (quantity != other.quantity) return false
        if (name != other.name) return false
        if (originDest != other.originDest) return false
        if (price != other.price) return false

        return true
    }

    /**
     * Combines the fields with multiplier 31, and null strings count as 0. For quantity 2, both
     * strings null and price 5, the result goes 2, 62, 1922, then 59587.
     */
    override fun hashCode(): Int {
        var result = quantity
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (originDest?.hashCode() ?: 0)
        result = 31 * result + price
        return result
    }

    override fun toString(): String {
        return "ConsolidatedTicket(quantity=$quantity, name=$name, OriginDest=$originDest, price=$price)"
    }
}
