package co.tallato.sdk.model.payment_methods

import com.google.gson.annotations.SerializedName

/**
 * The user's saved payment methods. At most one of them, of any kind, is the default.
 */
data class PaymentMethods(

    @SerializedName("cards")
    val cards: List<Card> = emptyList(),

    @SerializedName("paypal")
    val paypalList: List<BraintreePaypalPaymentMethod> = emptyList(),

    @SerializedName("stored_wallets")
    val storedWallets: StoredWallets? = null

)
