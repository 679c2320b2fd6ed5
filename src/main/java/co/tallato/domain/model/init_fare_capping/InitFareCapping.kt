package co.tallato.domain.model.init_fare_capping

import com.google.gson.annotations.SerializedName

/**
 * One fare cap of a fare medium in its current period.
 */
data class InitFareCapping(
    @SerializedName("name")
    val name: String? = null,

    /** End of the current period, in server time. */
    @SerializedName("valid_to")
    val validTo: String? = null,

    /** Share of the cap still to pay, in percent: 0 when the rider rides free. */
    @SerializedName("percentage_value")
    val percentageValue: Float? = null,

    /** Amount still to pay before the rider rides free, in cents. */
    @SerializedName("missing_value")
    val missingValue: Int? = null,

    /** The service levels whose trips count towards the cap. */
    @SerializedName("counting_service_level")
    val countingServiceLevel: List<FareServiceLevel>? = null,

    /** The service levels ridden free once the cap is reached. */
    @SerializedName("free_ride_service_level")
    val freeRideServiceLevel: List<FareServiceLevel>? = null
)
