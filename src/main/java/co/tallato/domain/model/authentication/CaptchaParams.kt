/*
 * The params of CaptchaDetails: the solved captcha token and its site key.
 */
package co.tallato.domain.model.authentication

import com.google.gson.annotations.SerializedName

data class CaptchaParams(
        @SerializedName("token") val token: String,
        @SerializedName("site_key") val siteKey: String
)
