package co.tallato.domain.model.authentication

import co.tallato.sdk.model.common.User

import com.google.gson.annotations.SerializedName

/**
 * What the token call returns. mfaConfig is read only when mfaEnrollmentStatus is 1.
 */
data class SignInResponse(
        @SerializedName("oauth_token") val oauthToken: String?,
        @SerializedName("mfa_enrollment_status") val mfaEnrollmentStatus: Int?,
        @SerializedName("mfa_config") val mfaConfig: MfaConfig,
        @SerializedName("user") val user: User?
) {
    data class MfaConfig(
            @SerializedName("verification_key") val verificationKey: String
    )
}
