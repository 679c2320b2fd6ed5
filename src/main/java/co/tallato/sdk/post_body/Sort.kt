package co.tallato.sdk.post_body

import com.google.gson.annotations.SerializedName

/**
 * One sort key of a store search, for example ("list_priority", "asc").
 */
data class Sort(

    @SerializedName("field")
    val field: String,

    /** "asc" or "desc". */
    @SerializedName("order")
    val order: String

)
