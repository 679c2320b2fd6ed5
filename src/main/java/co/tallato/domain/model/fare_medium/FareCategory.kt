package co.tallato.domain.model.fare_medium

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * The rider category of a fare medium (for example adult or senior).
 */
@Parcelize
data class FareCategory(

    @SerializedName("fare_category_name")
    val fareCategoryName: String = "",

    /** The category a new virtual card gets unless the rider picks another. */
    @SerializedName("is_default")
    val isDefault: Boolean? = null,

    /** The category's id, as passes list their allowed rider types. */
    @SerializedName("fare_media_id")
    val fareMediaId: String? = null

) : Parcelable
