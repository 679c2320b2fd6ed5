package co.tallato.sdk.model.common

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * One end of an itinerary: the uuid of its filter value and its names by language code ("en").
 */
@Parcelize
data class ItineraryStop(
    @SerializedName("uuid") val uuid: String? = null,
    @SerializedName("long_name") val longName: Map<String, String>? = null,
    @SerializedName("short_name") val shortName: Map<String, String>? = null
) : Parcelable
