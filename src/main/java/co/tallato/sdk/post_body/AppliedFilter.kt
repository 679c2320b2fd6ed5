package co.tallato.sdk.post_body

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * A choice made on a store filter, or a fixed search key such as "gtfs_origin_stop_id" with its
 * value.
 */
@Parcelize
data class AppliedFilter(

    @SerializedName("key")
    var key: String? = null,

    /** The text of the chosen value, shown in the filter path ("Bus > Zone 1"). */
    @SerializedName("value")
    var value: String? = null,

    /** The uuid of the filter the choice was made on. */
    @SerializedName("filter_uuid")
    var filterUuid: String? = null,

    /** The uuid of the chosen value. */
    @SerializedName("filter_value")
    var filterValue: String? = null,

    /** The uuid of the chosen value, as the filter search matches it against the values. */
    @SerializedName("uuid")
    var uuid: String? = null

) : Parcelable {

    /**
     * A choice of filterItemId (named filterItemName) on the filter filterTypeId. The category,
     * the type and item names and the image are not kept: nothing reads them.
     */
    constructor(
        categoryId: String?,
        categoryName: String?,
        filterTypeId: String?,
        filterItemId: String?,
        filterItemName: String?,
        filterTypeName: String?,
        filterItemType: String?,
        imageUrl: String?
    ) : this(
        value = filterItemName,
        filterUuid = filterTypeId,
        filterValue = filterItemId,
        uuid = filterItemId
    )
}
