/*
 * Routes product actions from either a buy-ticket screen or a shopping-cart screen. Adding to the
 * cart and express checkout need buyTicketFragment and only log an error without it. Cart item
 * removal and updates go to cartFragment. Both purchase flows first write the chosen quantity onto
 * the entity. Each then takes one path: an error, an alert or subscription dialog, or the direct
 * action. Most paths then report the action to analytics.
 */
package co.tallato.buy_tickets

import android.text.TextUtils
import android.view.View
import androidx.cardview.widget.CardView
import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.sdk.Helpers.PaymentMethod
import co.tallato.sdk.model.payment_methods.GooglePay
import co.tallato.sdk.model.product_search.entity.EntityResult
import co.tallato.shopping_cart_new.NewShoppingCartActivityFragment
import org.octa.tallato.R
import timber.log.Timber

class BuyTicketActionsDelegate(
    private val buyTicketFragment: BuyTicketFragment? = null,
    private val cartFragment: NewShoppingCartActivityFragment? = null,
    private val analyticsPlatformAdapter: AnalyticsPlatformAdapter
) {

    /**
     * Created in init only when a buy-ticket fragment is supplied; otherwise it stays null and the
     * dialog calls below do nothing.
     */
    var buyTicketsDialogHelper: BuyTicketsDialogHelper? = null

    init {
        buyTicketFragment?.let { fragment ->
            buyTicketsDialogHelper = BuyTicketsDialogHelper(fragment)
        }
    }

    fun addToCart(
        entityResult: EntityResult,
        cardView: CardView,
        button: View,
        paymentMethod: PaymentMethod?,
        quantity: Int
    ) {
        buyTicketFragment?.run {

            // The quantity is written before the limit check, so the entity keeps it even when the
            // cart-full error is shown.
            entityResult.quantity = quantity
            // The cart limit counts units, not lines. For example, cart items of 3 and 4 plus a
            // quantity of 2 give 9, which exceeds a maximum of 8, so the error dialog is shown and
            // no analytics event is sent.
            if (viewModel.cartItems
                    .map { it.quantity }
                    .sum()
                    .plus(quantity) > confHelper.maxCartItemCount
            ) {
                showShoppingCartFullErrorDialog()
            } else {
                // Branch order decides the outcome. An entity with input fields whose alert was
                // already shown gets a plain info dialog. Otherwise a non-empty alert message not
                // yet shown opens alerts, then an enabled subscription not yet shown opens
                // subscriptions. Only when none apply is the cart updated directly.
                if (entityResult.hasInputFields() && alertAlreadyShowed(entityResult)) {
                    val alertTitle = this@run.getString(R.string.buy_tickets_popup_product_alert_title)
                    val alertMessage = "${entityResult.name} ${getString(R.string.buy_tickets_parking_product)}"
                    val buttonText = getString(R.string.ok)
                    showDialog(alertTitle,alertMessage,buttonText)
                } else if (entityResult.alertMessage != null && entityResult.alertMessage != ""
                    && !alertAlreadyShowed(entityResult)
                ) {
                    buyTicketsDialogHelper?.showAlerts(
                        button,
                        entityResult,
                        cardView,
                        paymentMethod
                    )
                } else if (entityResult.isSubscriptionEnabled && !alertAlreadyShowed(entityResult)) {
                    buyTicketsDialogHelper?.showSubscriptions(
                        button,
                        entityResult,
                        cardView,
                        paymentMethod
                    )
                } else {
                    updateShoppingCart(entityResult, cardView, true)
                }
                // Sent for every add within the limit, whichever branch ran, even when a dialog
                // was shown instead of updating the cart; a null name falls back to labelName.
                analyticsPlatformAdapter.addToCart(
                    entityResult.name ?: entityResult.labelName,
                    entityResult.uuid,
                    entityResult.quantity,
                    confHelper.getConfigurationPurchaseOptionsCurrency(entityResult.salePrice)
                )
            }
        } ?: kotlin.run {
            // Reached when the delegate was built without a buy-ticket fragment; nothing else
            // happens.
            Timber.e("Invalid action for the attached Fragment")
        }
    }

    fun onExpressCheckout(
        entityResult: EntityResult,
        cardView: CardView,
        button: View,
        paymentMethod: PaymentMethod?,
        quantity: Int
    ) {
        buyTicketFragment?.run {
            entityResult.quantity = quantity

            // The announcement is built from the quantity and name and spoken on the tapped button
            // before any routing.
            val announcement = String.format(
                requireContext().getString(R.string.buy_tickets_buy_button_tap_vo),
                entityResult.quantity,
                entityResult.name
            )
            button.announceForAccessibility(announcement)

            // Google Pay skips the alert-message step and goes to either subscriptions or payment.
            // Other methods check the alert, then the subscription, then pay. The dialogs get a
            // null card view in this flow.
            if (paymentMethod is GooglePay) {
                if (entityResult.isSubscriptionEnabled && !alertAlreadyShowed(entityResult)) {
                    buyTicketsDialogHelper?.showSubscriptions(
                        button,
                        entityResult,
                        null,
                        paymentMethod
                    )
                } else {
                    // The stored-product step runs before navigation in both direct-payment
                    // branches, and the flow is tagged "express_checkout".
                    emptyProductSharedPrefsAndAddNewProducts(entityResult)
                    goToPaymentScreen(paymentMethod,"express_checkout")
                }
            } else {
                if (entityResult.alertMessage != null && entityResult.alertMessage != ""
                    && !alertAlreadyShowed(entityResult)
                ) {
                    buyTicketsDialogHelper?.showAlerts(
                        button,
                        entityResult,
                        null,
                        paymentMethod
                    )
                } else if (entityResult.isSubscriptionEnabled && !alertAlreadyShowed(
                        entityResult
                    )
                ) {
                    buyTicketsDialogHelper?.showSubscriptions(
                        button,
                        entityResult,
                        null,
                        paymentMethod
                    )
                } else {
                    emptyProductSharedPrefsAndAddNewProducts(entityResult)
                    goToPaymentScreen(paymentMethod, "express_checkout")
                }
            }

            // Unlike addToCart, an empty name also falls back here; for example, a name of ""
            // sends labelName.
            val name = if (TextUtils.isEmpty(entityResult.name)) entityResult.labelName else entityResult.name
            // Any payment method other than GooglePay, including null, is reported as "buy_now".
            val checkoutMethod = if (paymentMethod is GooglePay) { "google_pay" } else { "buy_now" }
            analyticsPlatformAdapter.expressCheckout(
                name,
                entityResult.uuid,
                entityResult.quantity,
                confHelper.getConfigurationPurchaseOptionsCurrency(entityResult.salePrice),
                checkoutMethod
            )
        } ?: kotlin.run {
            Timber.e("Invalid action for the attached fragment")
        }
    }

    /**
     * Cart operations do nothing when no cart fragment was supplied, and updateLicenseNumber
     * likewise does nothing without a buy-ticket fragment.
     */
    fun removeItem(adapterPosition: Int) {
        cartFragment?.removeItem(adapterPosition)
    }

    fun updateItem(adapterPosition: Int) {
        cartFragment?.updateItem(adapterPosition)
    }

    fun updateLicenseNumber(license: String) {
        buyTicketFragment?.updateLicenseNumber(license)
    }
}
