package co.tallato.domain.model.authentication.mfa

import com.google.gson.annotations.SerializedName

/**
 * What the two-factor setup call returns: the key under which the code sent by SMS is checked.
 */
data class MFASetupResponse(
        @SerializedName("verification_key") val verificationKey: String?
)
