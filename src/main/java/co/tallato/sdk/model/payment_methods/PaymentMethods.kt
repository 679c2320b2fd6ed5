package co.tallato.sdk.model.payment_methods

import co.tallato.sdk.post_body.PayNearMe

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
    val storedWallets: StoredWallets? = null,

    /** The other kinds the rider can pay with; null when not offered. */
    @SerializedName("incomm")
    val incomm: Incomm? = null,

    @SerializedName("paynearme")
    val payNearMe: PayNearMe? = null,

    @SerializedName("dotpay")
    val dotPay: DotPay? = null,

    @SerializedName("stripe")
    val stripe: Stripe? = null

)
