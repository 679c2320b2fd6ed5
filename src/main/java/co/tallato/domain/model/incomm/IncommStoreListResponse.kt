package co.tallato.domain.model.incomm

import com.google.gson.annotations.SerializedName

/**
 * The retailers found around an address or a location.
 */
data class IncommStoreListResponse(

    @SerializedName("stores")
    val stores: List<Incomm>? = null

)
