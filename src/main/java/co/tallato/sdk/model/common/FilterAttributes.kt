package co.tallato.sdk.model.common

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * The store filters a product was chosen with; the itinerary holds its origin and destination.
 */
@Parcelize
data class FilterAttributes(
    @SerializedName("itinerary") val itinerary: Itinerary? = null
) : Parcelable
