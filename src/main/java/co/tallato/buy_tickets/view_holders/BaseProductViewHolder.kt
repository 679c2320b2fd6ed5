package co.tallato.buy_tickets.view_holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import co.tallato.databinding.CardViewProductsBinding
import co.tallato.helpers.ConfHelper
import co.tallato.sdk.model.product_search.entity.EntityResult

/**
 * A product card: its name, price and quantity, which +/- change between 1 and the product's
 * maximum. [productQtys] holds the quantity chosen on each row (by adapter position), [quantityMap]
 * what the cart holds of each product (by uuid).
 */
abstract class BaseProductViewHolder(
    val binding: CardViewProductsBinding,
    val confHelper: ConfHelper,
    val productQtys: Array<String?>,
    val quantityMap: HashMap<String, Int>
) : RecyclerView.ViewHolder(binding.root) {

    open fun bind(entityResult: EntityResult) {
        binding.productNameTextView.text = entityResult.name ?: entityResult.labelName
        binding.productAmountTextView.text = confHelper.getConfigurationPurchaseOptionsCurrencySymbol(entityResult.salePrice)
        binding.textViewQuantity.text = productQtys[adapterPosition] ?: "1"
        binding.buttonPlus.setOnClickListener { incrementQuantity(entityResult) }
        binding.buttonMinus.setOnClickListener { decrementQuantity(entityResult) }
    }

    open fun decrementQuantity(entityResult: EntityResult) {
        val quantity = productQtys[adapterPosition]?.toInt() ?: 1
        if (quantity > 1) setQuantity(entityResult, quantity - 1)
    }

    open fun incrementQuantity(entityResult: EntityResult) {
        val quantity = productQtys[adapterPosition]?.toInt() ?: 1
        if (quantity < (entityResult.maxQuantityForPurchase ?: Int.MAX_VALUE)) setQuantity(entityResult, quantity + 1)
    }

    private fun setQuantity(entityResult: EntityResult, quantity: Int) {
        productQtys[adapterPosition] = quantity.toString()
        entityResult.quantity = quantity
        binding.textViewQuantity.text = quantity.toString()
        updateCardContentDescription(entityResult)
    }

    open fun updateCardContentDescription(entityResult: EntityResult) = Unit
}

/** Lets the card's new size animate (as when its long description opens). */
fun View.beginTransition() = androidx.transition.TransitionManager.beginDelayedTransition(this as android.view.ViewGroup)

/** Turns the view to its new rotation over a short time. */
fun View.beginRotationAnimation() {
    val target = rotation
    rotation = if (target == 0f) 180f else 0f
    animate().rotation(target)
}

// The store card's names for the binding's quantity views and buy buttons.
val CardViewProductsBinding.quantityTextView get() = textViewQuantity
val CardViewProductsBinding.plusButton get() = buttonPlus
val CardViewProductsBinding.minusButton get() = buttonMinus
val CardViewProductsBinding.buyButtonLayout get() = buyButtonLinearLayout
