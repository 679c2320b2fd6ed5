package co.tallato.domain.model.unattached_pass

import com.google.gson.annotations.SerializedName

/**
 * Puts the passes of these uuids on the fare medium of this fare medium id.
 */
class AttachPassRequest(
    @SerializedName("pass_uuids") val passUuids: List<String>,
    @SerializedName("fare_medium_id") val fareMediumId: String
)
