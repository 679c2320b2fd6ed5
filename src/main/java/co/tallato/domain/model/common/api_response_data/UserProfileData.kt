package co.tallato.domain.model.common.api_response_data

import co.tallato.sdk.model.common.User

import com.google.gson.annotations.SerializedName

/**
 * The signed-in user's profile. mfaEnrollmentStatus comes beside the user, not inside it.
 */
data class UserProfileData(
        @SerializedName("user") val user: User,
        @SerializedName("organization_details") val organizationDetails: OrganizationDetails?,
        @SerializedName("mfa_enrollment_status") val mfaEnrollmentStatus: Int?
) {
    data class OrganizationDetails(
            @SerializedName("requires_email_verification") val requiresEmailVerification: Boolean?
    )
}
