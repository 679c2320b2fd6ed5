package co.tallato.domain.model.common

import com.google.gson.annotations.SerializedName

/**
 * Where a paged list stands: the page returned and the token of the next one, null on the last.
 */
data class Pagination(

    @SerializedName("page")
    val page: Int = 0,

    @SerializedName("next")
    val next: String? = null

)
