/*
 * Reuses the store card for a cart line: the buy buttons are hidden, the delete button is shown,
 * and each +/- is followed by a report of the row's position to the cart delegate.
 */
package co.tallato.buy_tickets.view_holders

import android.view.View
import co.tallato.buy_tickets.BuyTicketActionsDelegate
import co.tallato.databinding.CardViewProductsBinding
import co.tallato.helpers.ConfHelper
import co.tallato.sdk.model.product_search.entity.EntityResult

/** A line of the cart: its quantity changes and its remove button go to the cart. */
class CartProductViewHolder(
    binding: CardViewProductsBinding,
    confHelper: ConfHelper,
    productQtys: Array<String?>,
    quantityMap: HashMap<String, Int>,
    private val cartActions: BuyTicketActionsDelegate
) : BaseProductViewHolder(binding, confHelper, productQtys, quantityMap) {

    override fun bind(entityResult: EntityResult) {
        super.bind(entityResult)
        binding.buyButtonLinearLayout.visibility = View.GONE
        binding.deleteButtonLayout.visibility = View.VISIBLE
        // adapterPosition is read on click, not at bind, so the line removed is the one at that
        // spot now.
        binding.deleteButton.setOnClickListener { cartActions.removeItem(adapterPosition) }
    }

    override fun decrementQuantity(entityResult: EntityResult) {
        super.decrementQuantity(entityResult)
        // Runs even when the base left the quantity alone: at 1, minus changes nothing, but
        // updateItem still gets the position.
        cartActions.updateItem(adapterPosition)
    }

    override fun incrementQuantity(entityResult: EntityResult) {
        super.incrementQuantity(entityResult)
        cartActions.updateItem(adapterPosition)
    }
}
