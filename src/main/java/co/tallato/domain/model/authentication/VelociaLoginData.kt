/*
 * Holds the redirect_url of a login answer, null when it is absent.
 */
package co.tallato.domain.model.authentication

import com.google.gson.annotations.SerializedName

data class VelociaLoginData(
        @SerializedName("redirect_url") var redirectUrl: String?
)
