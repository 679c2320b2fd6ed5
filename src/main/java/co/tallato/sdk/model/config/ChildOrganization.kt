package co.tallato.sdk.model.config

import com.google.gson.annotations.SerializedName

/**
 * An agency of a multi-agency organization; products and agencies name it by its legacy uuid.
 */
data class ChildOrganization(

    @SerializedName("legacy_uuid")
    val legacyUuid: String? = null,

    @SerializedName("name")
    val name: String? = null
)
