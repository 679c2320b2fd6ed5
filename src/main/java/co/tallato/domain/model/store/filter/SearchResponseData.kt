package co.tallato.domain.model.store.filter

import com.google.gson.annotations.SerializedName

/**
 * The store's answer to a filter search: the filters to show next.
 */
data class SearchResponseData(

    @SerializedName("filter_results")
    val filterResults: List<FilterResult>? = null

)
