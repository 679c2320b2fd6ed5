package co.tallato.sdk.model.rest.response

import co.tallato.sdk.model.common.Order
import com.google.gson.annotations.SerializedName

/**
 * The server's answer about one order: as created, with a promo code applied, or after a payment.
 */
data class OrderResponse(

    @SerializedName("order")
    val order: Order? = null

)
