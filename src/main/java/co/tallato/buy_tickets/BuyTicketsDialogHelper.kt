/*
 * Builds the confirmation dialogs that a ticket-buying fragment shows before a product goes into
 * the cart or on to payment. Each method reads settings from the fragment's confHelper, puts
 * together the wording, and passes callbacks that call back into the fragment. The cart only
 * changes once the user confirms. The helper holds no state of its own beyond the fragment
 * reference.
 */
package co.tallato.buy_tickets

import android.text.TextUtils
import android.view.View
import androidx.cardview.widget.CardView
import co.tallato.sdk.Helpers.PaymentMethod
import co.tallato.sdk.model.product_search.entity.EntityResult
import co.tallato.use_tickets.UseTicketsAccessibility
import com.afollestad.materialdialogs.MaterialDialog
import java.util.Locale
import org.octa.tallato.R

class BuyTicketsDialogHelper(buyTicketFragment: BuyTicketFragment) {
    private val fragment = buyTicketFragment

    /**
     * Warns that the new product belongs to a different organization than the cart's current
     * contents. The message is message_1 (fare wording when useWordingFare is set), then the
     * quoted organization name, then message_2. When no name is found, a space and generic
     * different-organization text replace the quoted name. Confirming empties the stored products
     * before adding the new one.
     */
    fun showAddToCartForDiffOrgErrorDialog(legacyUuid: String, entityResult: EntityResult, cardViewProductCard: CardView?){
        val messageBuilder = StringBuilder()
        if (fragment.confHelper.useWordingFare) {
            messageBuilder.append(fragment.getString(R.string.buy_tickets_start_new_order_message_1_fare))
        } else {
            messageBuilder.append(fragment.getString(R.string.buy_tickets_start_new_order_message_1))
        }
        val organizationName = fragment.confHelper.getChildOrganizationName(legacyUuid)
        if (organizationName == null) {
            messageBuilder.append(" ")
            messageBuilder.append(fragment.context?.getString(R.string.buy_tickets_start_new_order_different_org))
        } else {
            messageBuilder.append("\"").append(organizationName).append("\"")
        }
        messageBuilder.append(fragment.getString(R.string.buy_tickets_start_new_order_message_2))
        fragment.showDialog(fragment.getString(R.string.buy_tickets_popup_start_new_order_title), messageBuilder.toString(), fragment.getString(R.string.ok), fragment.getString(R.string.popup_cancel),
            onPositiveFunction = {
                fragment.emptyProductSharedPrefsAndAddNewProducts(entityResult)
                fragment.startAddToCartAnimation(cardViewProductCard)

                cardViewProductCard?.announceForAccessibility(String.format(fragment.requireContext().getString(R.string.buy_tickets_add_to_cart_button_tap_vo), entityResult.getQuantity(), entityResult.name))
            }
        )
    }
    /**
     * Shows the product's alertMessage. Only the continue button goes on to
     * addToCartOrGoToPayment; cancelling adds nothing.
     */
    fun showAlerts(view: View, entityResult: EntityResult, cardViewProductCard: CardView?, paymentMethods: PaymentMethod?){
        fragment.showDialog(fragment.getString(R.string.buy_tickets_popup_product_alert_title), entityResult.alertMessage, fragment.getString(R.string.continuee), fragment.getString(R.string.receipt_popup_cancel),
            onPositiveFunction = {
                fragment.addToCartOrGoToPayment(entityResult, view, cardViewProductCard, paymentMethods)
            })
        }
    /**
     * Offers a subscription or a one-time purchase, and both paths continue through the same
     * addToCartOrGoToPayment call. The neutral button only dismisses the dialog.
     */
    fun showSubscriptions(view: View, entityResult: EntityResult, cardViewProductCard: CardView?, paymentMethods: PaymentMethod?){
        val materialDialogBuilder = MaterialDialog.Builder(fragment.requireContext())
            .positiveColor(fragment.confHelper.dataThemeAccentColor)
            .negativeColor(fragment.confHelper.dataThemeAccentColor)
            .neutralColor(fragment.confHelper.dataThemeAccentColor)
            .onPositive { _, _ ->
                entityResult.setCreateSubscription(true)
                // setCreateSubscription runs before this call, so the cart or payment step sees
                // the chosen flag.
                fragment.addToCartOrGoToPayment(entityResult, view, cardViewProductCard, paymentMethods)
            }
            .onNegative { dialog, _ ->
                entityResult.setCreateSubscription(false) //One-time purchase: continue without a subscription
                fragment.addToCartOrGoToPayment(entityResult, view, cardViewProductCard, paymentMethods)

                dialog.dismiss()
            }
            .onNeutral { dialog, _ -> dialog.dismiss() }

        // A non-empty fareMediaId selects the auto-renewal wording, with button labels uppercased
        // in the default locale. Otherwise the plain subscription wording is used, with its string
        // resources passed as they are.
        if (!TextUtils.isEmpty(fragment.fareMediaId)) {
            materialDialogBuilder.title(R.string.pass_auto_renewals_buy_tickets_popup_title)
                .content(
                    if (fragment.confHelper.useWordingFare) R.string.pass_auto_renewals_buy_tickets_popup_content_fare
                    else R.string.pass_auto_renewals_buy_tickets_popup_content
                )
                .positiveText(fragment.getString(R.string.pass_auto_renewals_buy_tickets_popup_button).toUpperCase(Locale.getDefault()))
                .negativeText(fragment.getString(R.string.buy_tickets_popup_subscribe_onetime_button).toUpperCase(Locale.getDefault()))
                .neutralText(fragment.getString(R.string.popup_cancel).toUpperCase(Locale.getDefault()))
        } else {
            materialDialogBuilder.title(R.string.buy_tickets_popup_subscribe_title)
                .content(
                    if (fragment.confHelper.useWordingFare) R.string.buy_tickets_popup_subscribe_content_fare
                    else R.string.buy_tickets_popup_subscribe_content
                )
                .positiveText(R.string.buy_tickets_popup_subscribe_button)
                .negativeText(R.string.buy_tickets_popup_subscribe_onetime_button)
                .neutralText(R.string.popup_cancel)
        }

        // contentView is only read after show() returns the built dialog, and the announcement is
        // skipped if it is null.
        val dialog = materialDialogBuilder.show()
        dialog.contentView?.let {
            UseTicketsAccessibility.announceAccessibilityWithoutDoubleTapHint(
                it
            )
        }
    }
}
