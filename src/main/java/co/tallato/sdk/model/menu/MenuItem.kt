package co.tallato.sdk.model.menu

import android.os.Parcelable

import co.tallato.sdk.model.common.Action

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class MenuItem(

    @SerializedName("title")
    val title: String? = null,

    @SerializedName("subtitle")
    val subtitle: String? = null,

    /** The name of the item's icon; empty for none. Names containing "color" are drawn untinted. */
    @SerializedName("selected_image")
    val selectedImage: String = "",

    @SerializedName("action")
    val action: Action? = null,

    @SerializedName("should_hide")
    var shouldHide: Boolean = false
) : Parcelable
