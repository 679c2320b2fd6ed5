package co.tallato.shopping_cart

/**
 * One line of an order's breakdown: a quantity (such as "2x"), the title and the origin/destination,
 * in a text colour.
 */
class TotalDetails private constructor(
    val title: String?,
    val quantity: String?,
    val originDestination: String?,
    val textColor: Int
) {
    class Builder {
        private var title: String? = null
        private var quantity: String? = null
        private var originDestination: String? = null
        private var textColor: Int = 0

        fun setTitle(title: String?) = apply { this.title = title }

        fun setQuantity(quantity: String) = apply { this.quantity = quantity }

        fun setOriginDestination(originDestination: String?) = apply { this.originDestination = originDestination }

        fun setTextColor(textColor: Int) = apply { this.textColor = textColor }

        fun build() = TotalDetails(title, quantity, originDestination, textColor)
    }
}
