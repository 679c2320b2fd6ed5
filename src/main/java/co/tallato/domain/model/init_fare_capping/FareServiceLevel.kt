package co.tallato.domain.model.init_fare_capping

import com.google.gson.annotations.SerializedName

/**
 * A service level of a fare cap; checked: whether it is one the cap applies to.
 */
data class FareServiceLevel(
    @SerializedName("event_name")
    val eventName: String? = null,

    @SerializedName("checked")
    val checked: Boolean? = null
)
