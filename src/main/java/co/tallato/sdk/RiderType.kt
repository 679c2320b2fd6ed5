package co.tallato.sdk

import com.google.gson.annotations.SerializedName

/**
 * A kind of rider a pass is for, such as Adult or Senior; passes share a rider type when name and
 * id are equal. The id is the fare category id (fare_media_id) of the cards of such riders.
 */
data class RiderType(
    @SerializedName("name") val name: String = "",
    @SerializedName("id") val id: String = ""
)
