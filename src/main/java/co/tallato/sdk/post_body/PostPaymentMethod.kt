package co.tallato.sdk.post_body

import com.google.gson.annotations.SerializedName

/**
 * The body sent to add a payment card.
 */
data class PostPaymentMethod(

    /** Digits only, without separators. */
    @SerializedName("card_number")
    val cardNumber: String,

    /** Two digits, for example "07". */
    @SerializedName("expiration_month")
    val expirationMonth: String,

    /** Four digits, for example "2027". */
    @SerializedName("expiration_year")
    val expirationYear: String,

    @SerializedName("nickname")
    val nickname: String? = null

)
