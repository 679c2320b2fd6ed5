/*
 * A menu section: optional header and footer texts around its list of items, which defaults to
 * empty.
 */
package co.tallato.sdk.model.menu

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class MenuGroup(

    @SerializedName("header")
    val header: String? = null,

    @SerializedName("footer")
    val footer: String? = null,

    @SerializedName("items")
    val items: List<MenuItem> = emptyList()
) : Parcelable
