package co.tallato.domain.model.authentication.mfa

import com.google.gson.annotations.SerializedName

/**
 * What the two-factor sign-in and PIN validation calls return. oauthToken, the session's token,
 * comes only from the sign-in.
 */
data class MFAValidateResponse(
        @SerializedName("oauth_token") val oauthToken: String?
)
