package co.tallato.sdk.model.rest.response

import com.google.gson.annotations.SerializedName

/**
 * The token the PayPal client (Braintree) starts with, issued by the server for the signed-in user.
 */
data class PayPalClientToken(

    @SerializedName("client_token")
    val clientToken: String? = null

)
