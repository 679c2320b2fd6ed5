package co.tallato.domain.model.incomm

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * The retail chain a location belongs to.
 */
@Parcelize
data class Merchant(

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("icon_url")
    val iconUrl: String? = null

) : Parcelable
