package co.tallato.domain.model.agency

import com.google.gson.annotations.SerializedName

/**
 * An agency of a multi-agency organization, as the rider picks one to shop for: its legacy uuid
 * (the child organization uuid the store is asked for) and its full name.
 */
class Agency(
    @SerializedName("legacy_uuid") val legacyUUID: String,
    @SerializedName("full_name") val fullName: String
)
