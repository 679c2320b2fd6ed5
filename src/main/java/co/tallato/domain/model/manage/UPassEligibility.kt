package co.tallato.domain.model.manage

import com.google.gson.annotations.SerializedName

/**
 * A U-Pass request: the rider's institution, the card to put the U-Pass on and, where the
 * institution gives its members one, the rider's registration code.
 */
data class UPassEligibility(

    @SerializedName("institution_id")
    val institutionId: String,

    @SerializedName("fare_medium_uuid")
    val fareMediumUuid: String,

    @SerializedName("registration_code")
    val registrationCode: String? = null
)
