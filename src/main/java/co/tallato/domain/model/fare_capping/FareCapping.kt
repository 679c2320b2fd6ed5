package co.tallato.domain.model.fare_capping

import com.google.gson.annotations.SerializedName

/**
 * One of the account's fare caps in its current cycle: once currentQuantity passes of its type are
 * used within the cycle (targetQuantity of them), the rest of the cycle rides free. Times are
 * server times.
 */
data class FareCapping(
    @SerializedName("organization_name")
    val organizationName: String = "",

    @SerializedName("type")
    val type: String? = null,

    @SerializedName("current_quantity")
    val currentQuantity: Int = 0,

    @SerializedName("target_quantity")
    val targetQuantity: Int = 0,

    @SerializedName("description")
    val description: String? = null,

    @SerializedName("cycle_start_time")
    val cycleStartTime: String? = null,

    @SerializedName("cycle_end_time")
    val cycleEndTime: String? = null,

    @SerializedName("more_info")
    val moreInfo: List<String> = emptyList()
)
