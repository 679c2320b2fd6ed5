/*
 * A trip's origin and destination stops, read from JSON by Gson; a missing end stays null.
 */
package co.tallato.sdk.model.common

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Itinerary(
    @SerializedName("origin") val origin: ItineraryStop? = null,
    @SerializedName("destination") val destination: ItineraryStop? = null
) : Parcelable
