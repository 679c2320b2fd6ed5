/*
 * Binds one store product card in a RecyclerView list and wires its purchase controls to a
 * BuyTicketActionsDelegate. bind first lets the base holder fill the card, then shows either
 * license/spot input fields or quantity controls, and attaches text watchers that store valid
 * input in entityResult.inputFields and re-run enableButtons. Click listeners read the quantity
 * string kept in productQtys at the holder's adapterPosition and pass it to the delegate.
 * quantityMap, keyed by product uuid, decides whether add-to-cart is still allowed. Quantity
 * changes go through the base holder and then ask the delegate to refresh this item.
 */
package co.tallato.buy_tickets.view_holders

import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.graphics.ColorUtils
import co.tallato.buy_tickets.BuyTicketActionsDelegate
import co.tallato.buy_tickets.BuyTicketsViewModel
import co.tallato.databinding.CardViewProductsBinding
import co.tallato.helpers.ConfHelper
import co.tallato.sdk.model.payment_methods.GooglePay
import co.tallato.sdk.model.product_search.entity.EntityResult
import co.tallato.sdk.model.subscriptions.InputFields
import co.tallato.widgets.util.hide
import org.octa.tallato.R

/**
 * productQtys holds one quantity string per adapter position. When viewModel is null, Google Pay
 * is never shown and the license number is seeded as null.
 */
class StoreProductViewHolder(
        binding: CardViewProductsBinding,
        confHelper: ConfHelper,
        productQtys: Array<String?>,
        quantityMap: HashMap<String, Int>,
        val viewModel: BuyTicketsViewModel?,
        private val storeScreenActions: BuyTicketActionsDelegate) :
        BaseProductViewHolder(binding, confHelper, productQtys, quantityMap) {

    /**
     * The * quantifier lets an empty string match, so blank input passes this check and blankness
     * is tested separately. Only ASCII letters and digits pass: "AB12" matches, "AB-12" does not.
     */
    private val alphanumericRegex = "^[a-zA-Z0-9]*$".toRegex()

    /**
     * Both edit texts are read whether or not their layouts are visible. Buttons are disabled only
     * for products with input fields.
     */
    private fun enableButtons(entityResult: EntityResult) {
        val licenseNo = binding.licenseNoEditText.text.toString()
        val spotNo = binding.spotNoEditText.text.toString()
        if (entityResult.hasInputFields() && (licenseNo.isBlank() || spotNo.isBlank()
                        || !alphanumericRegex.matches(licenseNo)
                        || !alphanumericRegex.matches(spotNo))) {
            // An alpha of 26 out of 255 is about 10% opacity, which gives disabled buttons a faint
            // tint.
            val tintColor = ColorUtils.setAlphaComponent(confHelper.accentThemeBacgroundColor,
                    26)
            binding.addToCartButton.backgroundTintList = ColorStateList.valueOf(
                    tintColor
            )
            binding.addToCartButton.isEnabled = false
            binding.googlePayButton.isEnabled = false
            binding.buyNowButton.isEnabled = false
            binding.buyNowButton.backgroundTintList = ColorStateList.valueOf(
                    tintColor
            )
        } else {
            binding.addToCartButton.isEnabled = true
            binding.googlePayButton.isEnabled = true
            binding.buyNowButton.isEnabled = true
            binding.addToCartButton.backgroundTintList = ColorStateList.valueOf(
                    confHelper.dataThemeAccentColor
            )
            // A null tint makes the buy-now button fall back to its style's tint, while
            // add-to-cart gets the accent colour explicitly.
            binding.buyNowButton.backgroundTintList = null
        }
    }

    override fun bind(entityResult: EntityResult) {
        super.bind(entityResult)

        binding.originDestinationTextView.hide()
        binding.originDestinationTextView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        binding.quantityTextView.run {
            // A null slot shows the default quantity "1".
            text = productQtys[adapterPosition] ?: "1"
        }
        binding.licenseSpotNoTextView.hide()

        if (entityResult.hasInputFields()) {
            if (entityResult.isLicenseEnabled) {
                binding.licenseNoInputLayout.visibility = View.VISIBLE
                // Valid text is written into inputFields and sent to the delegate. Invalid text
                // only shows an error, so the stored value stays at the last valid text. Either
                // way the buttons are re-evaluated.
                binding.licenseNoEditText.addTextChangedListener(object : TextWatcher {
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        if (s.toString().matches(alphanumericRegex)) {
                            binding.licenseNoInputLayout.isErrorEnabled = false
                            binding.licenseNoInputLayout.error = null
                            if (entityResult.inputFields == null)
                                entityResult.inputFields = InputFields()
                            entityResult.inputFields?.licensePlateNumber = s.toString()
                            storeScreenActions.updateLicenseNumber(s.toString())
                        } else {
                            binding.licenseNoInputLayout.isErrorEnabled = true
                            binding.licenseNoInputLayout.error =
                                    binding.root.context.getString(R.string.buy_tickets_license_no_invalid_message)

                        }
                        enableButtons(entityResult)
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun afterTextChanged(s: Editable?) {

                    }

                })
                // This seeds the plate number from the view model when the card is bound, so a
                // value is present before any typing.
                if (entityResult.inputFields == null)
                    entityResult.inputFields = InputFields()
                entityResult.inputFields?.licensePlateNumber = viewModel?.licenseNumber

            } else {
                binding.licenseNoInputLayout.visibility = View.GONE
            }

            if (entityResult.isSpotNumberEnabled) {
                binding.spotNoInputLayout.visibility = View.VISIBLE
                // Unlike the license watcher, this one does not notify the delegate, so the spot
                // number lives only in inputFields.
                binding.spotNoEditText.addTextChangedListener(object : TextWatcher {
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        if (s.toString().matches(alphanumericRegex)) {
                            binding.spotNoInputLayout.isErrorEnabled = false
                            binding.spotNoInputLayout.error = null
                            if (entityResult.inputFields == null)
                                entityResult.inputFields = InputFields()
                            entityResult.inputFields?.spotNumber = s.toString()
                        } else {
                            binding.spotNoInputLayout.isErrorEnabled = true
                            binding.spotNoInputLayout.error =
                                    binding.root.context.getString(R.string.buy_tickets_spot_no_invalid_message)

                        }
                        enableButtons(entityResult)
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun afterTextChanged(s: Editable?) {

                    }

                })
            } else {
                binding.spotNoInputLayout.visibility = View.GONE
            }
            // These hides can be undone later in bind, because the maxQuantityForPurchase check
            // further down sets the final visibility of these controls.
            binding.plusButton.visibility = View.GONE
            binding.minusButton.visibility = View.GONE
            binding.quantityTextView.visibility = View.GONE
            binding.spotNoEditText.clearFocus()
        } else {
            binding.licenseNoInputLayout.visibility = View.GONE
            binding.spotNoInputLayout.visibility = View.GONE
            binding.plusButton.visibility = View.VISIBLE
            binding.minusButton.visibility = View.VISIBLE
            binding.quantityTextView.visibility = View.VISIBLE
        }
        // This runs once at bind time so the button state matches the text already in the fields
        // before any edit happens.
        enableButtons(entityResult)
        binding.deleteButtonLayout.visibility = View.GONE
        binding.buyButtonLayout.visibility = View.VISIBLE

        // The Google Pay button replaces buy-now only when all four conditions hold. Otherwise
        // buy-now is shown.
        if (viewModel != null && viewModel.isGooglePayAccepted
                && viewModel.isGooglePayReady && confHelper.isGooglePayEnabledOnStoreScreen) {
            binding.googlePayButton.visibility = View.VISIBLE
            binding.buyNowButton.visibility = View.GONE
        } else {
            binding.buyNowButton.visibility = View.VISIBLE
            binding.googlePayButton.visibility = View.GONE
        }

        // Builds a spoken label from two strings with the product name in between.
        if (entityResult.isAnimationContentDescriptionToBeDone) {
            binding.addToCartButton.contentDescription = binding.root.context.getString(R.string.buy_tickets_add_cd_voonly) +
                    " " +
                    entityResult.name +
                    " " +
                    binding.root.context.getString(R.string.buy_tickets_to_cart_voonly)
        }

        // The current quantity is read, the slot and label are reset to "1", and then the old
        // quantity goes to the delegate. For example, "3" sends 3 to the cart and the card shows
        // "1" afterwards. A null slot does nothing.
        binding.addToCartButton.setOnClickListener {
            productQtys[adapterPosition]?.let { quantity ->
                productQtys[adapterPosition] = "1"
                binding.quantityTextView.text = productQtys[adapterPosition]
                storeScreenActions.addToCart(entityResult,
                        binding.productCardView, it, null, quantity.toInt())
            }
        }
        // Express checkout with a GooglePay payment method. Unlike add-to-cart, the stored
        // quantity is not reset.
        binding.googlePayButton.setOnClickListener {
            productQtys[adapterPosition]?.let { quantity ->
                storeScreenActions.onExpressCheckout(
                        entityResult, binding.productCardView, it, GooglePay(), quantity.toInt())
            }
        }
        binding.buyNowButton.setOnClickListener {
            // adapterPosition is -1 (RecyclerView.NO_POSITION) while the holder is not attached to
            // a position, and this check keeps the array index from going negative.
            if (adapterPosition >= 0)
                productQtys[adapterPosition]?.let { quantity ->
                    storeScreenActions.onExpressCheckout(entityResult, binding.productCardView, it, null, quantity.toInt())
                }
        }
        // Opening shows the long description, runs the card transition and turns the arrow 180
        // degrees. Closing hides it and turns the arrow back to 0. The spoken description is
        // swapped to match, and the rotation animation runs in both cases.
        binding.showLongDescImageView.setOnClickListener {
            if (binding.longDescriptionTextView.visibility == View.GONE) {
                binding.longDescriptionTextView.visibility = View.VISIBLE
                binding.productCardView.beginTransition()
                binding.showLongDescImageView.rotation = 180f
                binding.showLongDescImageView.contentDescription = binding.root.context.getString(R.string.buy_tickets_close_description_vo_only)
            } else {
                binding.longDescriptionTextView.visibility = View.GONE
                binding.showLongDescImageView.rotation = 0f
                binding.showLongDescImageView.contentDescription = binding.root.context.getString(R.string.buy_tickets_open_description_vo_only)

            }
            binding.showLongDescImageView.beginRotationAnimation()
        }
        // Runs after the input-field block, so it decides the final visibility of the quantity
        // controls. It hides them only when at most one item may be bought.
        if (entityResult.maxQuantityForPurchase == 1) {
            binding.plusButton.visibility = View.GONE
            binding.minusButton.visibility = View.GONE
            binding.quantityTextView.visibility = View.GONE
        } else {
            binding.plusButton.visibility = View.VISIBLE
            binding.minusButton.visibility = View.VISIBLE
            binding.quantityTextView.visibility = View.VISIBLE
        }
        // Add-to-cart is disabled and dimmed to 30% once the cart already holds the maximum. For
        // example, a max of 5 with 5 in quantityMap disables it, while 4 keeps it enabled. Because
        // this runs after enableButtons, its enabled state replaces the one enableButtons set for
        // this button.
        if (quantityMap.containsKey(entityResult.uuid)) {
            val quantity = quantityMap[entityResult.uuid]
            if (quantity != null && quantity == entityResult.maxQuantityForPurchase) {
                binding.addToCartButton.isEnabled = false
                binding.addToCartButton.alpha = 0.3f
            } else {
                binding.addToCartButton.isEnabled = true
                binding.addToCartButton.alpha = 1f
            }
        } else {
            binding.addToCartButton.isEnabled = true
            binding.addToCartButton.alpha = 1f
        }
        updateCardContentDescription(entityResult)
    }

    /**
     * The base holder adjusts the quantity, then the delegate is asked to redraw this position.
     */
    override fun decrementQuantity(entityResult: EntityResult) {
        super.decrementQuantity(entityResult)
        storeScreenActions.updateItem(adapterPosition)
    }

    /**
     * Same as decrement: the base holder changes the quantity, then the delegate refreshes the
     * item at this position.
     */
    override fun incrementQuantity(entityResult: EntityResult) {
        super.incrementQuantity(entityResult)
        storeScreenActions.updateItem(adapterPosition)
    }

    /**
     * Reads the current text of the name, short description, price and quantity views, so it must
     * run after those views are filled. The parts are joined with blank indented lines between
     * them.
     */
    override fun updateCardContentDescription(entityResult: EntityResult) {
        val context = binding.root.context
        val description = context.getString(R.string.buy_tickets_number_of_products_selected_vo_only)

        binding.productCardView.contentDescription = binding.productNameTextView.text.toString() + "\n" +
                "            " + "\n" +
                "            " + binding.shortDescriptionTextView.text + " " + "\n" +
                "            " + "\n" +
                "            " + binding.productAmountTextView.text + "\n" +
                "            " + "\n" +
                "            " + "$description " + binding.quantityTextView.text + " "
        // The quantity view gets its own label: a prefix string followed by the displayed number.
        binding.quantityTextView.contentDescription = context.getString(R.string.buy_tickets_quantity_is_voonly) + "${binding.quantityTextView.text}"
    }
}
