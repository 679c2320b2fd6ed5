package co.tallato.sdk.post_body

import android.os.Parcel
import android.os.Parcelable

/**
 * Base of the request bodies that are also passed between screens; each body writes its own
 * fields.
 */
abstract class PutDeviceAppInstallations : Parcelable {
    override fun describeContents(): Int = 0

    abstract override fun writeToParcel(dest: Parcel, flags: Int)
}
