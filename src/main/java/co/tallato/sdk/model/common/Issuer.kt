package co.tallato.sdk.model.common

import com.google.gson.annotations.SerializedName

/**
 * Who issued a pass: userUuid is the uuid of the (child) organization that sold it.
 */
data class Issuer(
    @SerializedName("user_uuid") val userUuid: String? = null
)
