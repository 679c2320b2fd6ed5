package co.tallato.sdk.post_body

import com.google.gson.annotations.SerializedName

/**
 * The body sent to make a payment method the default one.
 */
data class PutDefaultPaymentMethod(

    /** The method's id: a card's or wallet's uuid, or a PayPal account's token. */
    @SerializedName("uuid")
    val uuid: String

)
