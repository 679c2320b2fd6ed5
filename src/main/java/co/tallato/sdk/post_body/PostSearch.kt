package co.tallato.sdk.post_body

import com.google.gson.annotations.SerializedName

/**
 * The body of a store search: the filters chosen so far and how to sort what comes back.
 */
class PostSearch(

    /** What the search returns, for example "ENTITY" for products. */
    @SerializedName("return")
    var _return: String? = null,

    @SerializedName("applied_filters")
    var appliedFilters: List<AppliedFilter>? = null,

    @SerializedName("sort")
    var sort: List<Sort>? = null,

    @SerializedName("fare_media_id")
    var fareMediaId: String? = null

)
