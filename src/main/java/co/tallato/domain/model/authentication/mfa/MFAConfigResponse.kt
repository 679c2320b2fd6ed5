package co.tallato.domain.model.authentication.mfa

import com.google.gson.annotations.SerializedName

/**
 * The user's two-factor settings. otpLength is the number of digits in a verification code.
 */
data class MFAConfigResponse(
        @SerializedName("config") val config: Config
) {
    data class Config(
            @SerializedName("otp_length") val otpLength: Int
    )
}
