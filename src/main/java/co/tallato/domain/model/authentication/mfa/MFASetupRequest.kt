package co.tallato.domain.model.authentication.mfa

import com.google.gson.annotations.SerializedName

/**
 * The body of the two-factor setup call: the mobile number that is to receive the codes.
 */
data class MFASetupRequest(
        @SerializedName("mobile_number") val mobileNumber: String
)
