package co.tallato.domain.model.store.filter

import android.os.Parcelable

import co.tallato.sdk.post_body.AppliedFilter

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/** One store filter (ex. Cities (label) with its options), as the filter search returns it. */
@Parcelize
data class FilterResult(

    @SerializedName("uuid")
    val uuid: String? = null,

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("display_name")
    val displayName: String? = null,

    /** "category" for a filter that narrows the following ones; anything else otherwise. */
    @SerializedName("type")
    val type: String? = null,

    /** How the filter is shown: "list", "dropdown" or chips for anything else. */
    @SerializedName("filter_type")
    val filterType: String? = null,

    /** Shown in a dropdown while nothing is picked. */
    @SerializedName("placeholder_text")
    val placeholderText: String? = null,

    @SerializedName("values")
    val values: List<Value>? = null,

    /** The choices already made on this filter; null when none has been made. */
    @SerializedName("applied_filters")
    val appliedFilters: List<AppliedFilter>? = null

) : Parcelable
