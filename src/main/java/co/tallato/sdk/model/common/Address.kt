package co.tallato.sdk.model.common

import com.google.gson.annotations.SerializedName

/**
 * One of the user's addresses. Callers destructure it in this order, so keep the order.
 */
data class Address(
        /**
         * For example "Shipping".
         */
        @SerializedName("type") val type: String?,
        @SerializedName("name") val name: String?,
        @SerializedName("line1") val line1: String?,
        @SerializedName("line2") val line2: String?,
        @SerializedName("postal_code") val postalCode: String?,
        @SerializedName("city") val city: String?,
        @SerializedName("state") val state: String?,
        @SerializedName("country") val country: String?
)
