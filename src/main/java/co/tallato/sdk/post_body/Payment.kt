package co.tallato.sdk.post_body

import com.google.gson.annotations.SerializedName

/**
 * One payment of an autoload: the saved payment method that pays and how much it pays, in cents.
 */
class Payment(

    @SerializedName("payment_method_uuid")
    val paymentMethodUuid: String? = null,

    @SerializedName("amount")
    val amount: Int = 0
)
