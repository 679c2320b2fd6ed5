package co.tallato.domain.model.init_fare_capping

import com.google.gson.annotations.SerializedName

/**
 * The fare caps of one fare medium, with how far each has got.
 */
data class InitFareCappingData(
    @SerializedName("fare_capping_list")
    val fareCappingList: List<InitFareCapping>? = null
)
