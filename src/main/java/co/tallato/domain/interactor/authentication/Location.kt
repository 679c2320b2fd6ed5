/*
 * Gson form of a point, with lat and lng as JSON number fields.
 */
package co.tallato.domain.interactor.authentication

import com.google.gson.annotations.SerializedName

data class Location(
        @SerializedName("lat") val lat: Double,
        @SerializedName("lng") val lng: Double
)
