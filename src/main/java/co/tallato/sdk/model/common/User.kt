package co.tallato.sdk.model.common

import com.google.gson.annotations.SerializedName

/**
 * The signed-in user's profile.
 */
data class User(
        @SerializedName("uuid") val uuid: String?,
        @SerializedName("first_name") val firstName: String?,
        @SerializedName("last_name") val lastName: String?,
        @SerializedName("full_name") val fullName: String?,
        @SerializedName("email") val email: String?,
        @SerializedName("username") val username: String?,
        @SerializedName("mobile") val mobile: String?,
        @SerializedName("company_name") val companyName: String?,
        @SerializedName("addresses") val addresses: List<Address>?,
        /**
         * Null is not treated as unverified.
         */
        @SerializedName("is_email_verified") val isEmailVerified: Boolean?,
        /**
         * 1 when enrolled in two-factor sign-in, 0 when not. The server sends it beside the user,
         * so callers copy it in before saving the user.
         */
        @SerializedName("mfa_enrollment_status") var mfaEnrollmentStatus: Int?
)
