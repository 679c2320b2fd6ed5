/*
 * Gson body that nests a Location under the JSON key location.
 */
package co.tallato.domain.interactor.authentication

import com.google.gson.annotations.SerializedName

data class VelociaLoginRequest(
        @SerializedName("location") val location: Location
)
