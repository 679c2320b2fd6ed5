/*
 * Request body for validating an MFA code, with Gson field names for JSON and a hand-written
 * Parcel form. writeToParcel writes six values in declaration order, and CREATOR.createFromParcel
 * reads them back in that same order. Any change to the fields must change both methods the same
 * way, or later reads pick up the wrong slots.
 */
package co.tallato.domain.model.authentication.mfa

import android.os.Parcel
import android.os.Parcelable

import co.tallato.sdk.post_body.PutDeviceAppInstallations

import com.google.gson.annotations.SerializedName

data class MFAValidateRequest(
        @SerializedName("verification_key") val verificationKey: String,
        @SerializedName("verification_code") val verificationCode: String,
        @SerializedName("user_uuid") val userUuid: String?,
        @SerializedName("enable_mfa") val enableMFA: Boolean,
        @SerializedName("mobile_number") val mobileNumber: String = "",
        @SerializedName("auth_type") val authType: String = "SMS"
) : PutDeviceAppInstallations() {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MFAValidateRequest> = object : Parcelable.Creator<MFAValidateRequest> {
            // Each read consumes the next value the writer produced. The !! on the non-null
            // strings throws if a null was written at that position; only userUuid is read without
            // !!, so it alone may come back null.
            override fun createFromParcel(source: Parcel): MFAValidateRequest {
                return MFAValidateRequest(
                        source.readString()!!,
                        source.readString()!!,
                        source.readString(),
                        source.readInt() != 0,
                        source.readString()!!,
                        source.readString()!!
                )
            }

            override fun newArray(size: Int): Array<MFAValidateRequest?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(verificationKey)
        dest.writeString(verificationCode)
        dest.writeString(userUuid)
        // The Boolean is stored as an int, 1 for true and 0 for false; the reader's readInt() != 0
        // turns it back into a Boolean.
        dest.writeInt((if (enableMFA) 1 else 0))
        dest.writeString(mobileNumber)
        dest.writeString(authType)
    }
}
