package co.tallato.sdk.model.common

import android.os.Parcelable

import co.tallato.sdk.model.menu.MenuGroup

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * What a menu item opens: one of the app's screens (by key), a web page, or a menu of its own.
 */
@Parcelize
data class Action(

    @SerializedName("screen")
    val screen: String? = null,

    @SerializedName("hyperlink")
    val hyperlink: String? = null,

    @SerializedName("menu_groups")
    val menuGroups: List<MenuGroup>? = null
) : Parcelable
