package co.tallato.sdk.model.rest.response

import com.google.gson.annotations.SerializedName

/**
 * The payment methods an organization accepts, by name (for example "googlepay", "paypal").
 */
data class AcceptedPaymentsResponse(

    @SerializedName("accepted_payments")
    val acceptedPayments: List<String>? = null

)
