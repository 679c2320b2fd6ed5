package co.tallato.sdk.model.subscriptions

import com.google.gson.annotations.SerializedName

/**
 * What the rider typed in for a parking product: the car's licence plate and the parking spot.
 */
data class InputFields(
    @SerializedName("license_plate_number") var licensePlateNumber: String? = null,
    @SerializedName("spot_number") var spotNumber: String? = null
)
