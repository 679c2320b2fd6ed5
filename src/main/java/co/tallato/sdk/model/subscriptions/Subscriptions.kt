package co.tallato.sdk.model.subscriptions

import com.google.gson.annotations.SerializedName

/**
 * One of the user's subscriptions, or a pass's auto-renewal on a fare medium.
 */
data class Subscriptions(
    @SerializedName("subscription_uuid") val subscriptionUuid: String? = null,
    /** The name of the product it buys again. */
    @SerializedName("product_name") val productName: String? = null
)
