package co.tallato.domain.interactor.authentication

import com.google.gson.annotations.SerializedName

/**
 * The body of the PIN change call: the new PIN and the rider's confirmation of it.
 */
class ChangePinRequest(
    @SerializedName("new_pin") val newPin: String,
    @SerializedName("confirm_new_pin") val confirmNewPin: String
)
