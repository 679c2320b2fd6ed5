package co.tallato.shopping_cart

/**
 * One line of an order's details: what was bought, how many ("2x") and, for a trip product, its
 * origin and destination, in the given text colour.
 */
class TotalDetails private constructor(
    val title: String?,
    val quantity: String,
    val originDestination: String?,
    val textColor: Int
) {
    class Builder {
        private var title: String? = null
        private var quantity = ""
        private var originDestination: String? = null
        private var textColor = 0

        fun setTitle(title: String?) = apply { this.title = title }
        fun setQuantity(quantity: String) = apply { this.quantity = quantity }
        fun setOriginDestination(originDestination: String?) = apply { this.originDestination = originDestination }
        fun setTextColor(textColor: Int) = apply { this.textColor = textColor }
        fun build() = TotalDetails(title, quantity, originDestination, textColor)
    }
}
