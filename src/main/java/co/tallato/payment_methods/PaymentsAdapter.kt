package co.tallato.payment_methods

import android.content.Context

import co.tallato.helpers.ConfHelper
import co.tallato.sdk.Helpers.PaymentMethod
import co.tallato.sdk.model.payment_methods.BraintreePaypalPaymentMethod
import co.tallato.sdk.model.payment_methods.Card
import co.tallato.sdk.model.payment_methods.Wallet

import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

/**
 * The rows of the payment methods list, one delegate per kind. [selected] are the methods the
 * opening screen already chose; [hideDelete] hides the delete buttons; with [selectDefault] each
 * row shows a radio button for choosing the default method.
 */
class PaymentsAdapter(
    confHelper: ConfHelper,
    callback: Callback,
    split: Boolean,
    context: Context,
    selected: ArrayList<PaymentMethod>,
    hideDelete: Boolean,
    selectDefault: Boolean
) : ListDelegationAdapter<List<PaymentMethod>>() {

    /** What a row asks of the screen. */
    interface Callback {
        fun onClickLoadMoney(wallet: Wallet)
        fun onDefaultPaymentMethodSelected(paymentMethod: PaymentMethod)
        fun onDeleteCard(card: Card)
        fun onDeletePaypal(paypal: BraintreePaypalPaymentMethod)
        fun onSelectPaymentMethods(selectedCards: ArrayList<PaymentMethod>)
    }

    init {
        delegatesManager
            .addDelegate(CardAdapterDelegate(confHelper, callback, selected, hideDelete, selectDefault))
            .addDelegate(PayPalAdapterDelegate(confHelper, callback, hideDelete, selectDefault))
            .addDelegate(WalletAdapterDelegate(confHelper, callback, selectDefault))
            .addDelegate(IncommDelegate(confHelper, callback, selectDefault))
            .addDelegate(PayNearMeAdapterDelegate(confHelper, callback, selectDefault))
            .addDelegate(DotPayAdapterDelegate(confHelper, callback, selectDefault))
            .addDelegate(StripeAdapterDelegate(confHelper, callback, selectDefault))
            .addDelegate(OtherPaymentMethodsHeaderAdapterDelegate())
        items = emptyList()
    }

    fun setPaymentMethods(paymentMethods: List<PaymentMethod>) {
        items = ArrayList(paymentMethods)
        notifyDataSetChanged()
    }
}
