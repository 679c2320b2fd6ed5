package co.tallato.domain.model.authentication

import com.google.gson.annotations.SerializedName

/**
 * Sent as "captcha_details" with sign-in, sign-up and profile updates. type is "HCAPTCHA".
 */
data class CaptchaDetails(
        @SerializedName("type") val type: String,
        @SerializedName("params") val params: CaptchaParams
)
