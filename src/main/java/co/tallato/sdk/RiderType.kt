package co.tallato.sdk

import com.google.gson.annotations.SerializedName

/**
 * A kind of rider a pass is for, such as Adult or Senior; passes share a rider type when the
 * names are equal.
 */
data class RiderType(
    @SerializedName("name") val name: String = ""
)
