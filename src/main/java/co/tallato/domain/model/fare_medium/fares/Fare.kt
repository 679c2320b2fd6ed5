/*
 * Carries a fare held on a fare medium between Android components by writing itself to a Parcel by
 * hand. writeToParcel and CREATOR.createFromParcel must use the same field order: type, name,
 * amount, uuid, deeplinkUrl, status. Amount is written as a presence flag followed by its value.
 */
package co.tallato.domain.model.fare_medium.fares

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A fare (pass or product) held on a fare medium.
 */
data class Fare(
        @SerializedName("type") var type: String? = "",
        @SerializedName("pass_name") var name: String? = "",
        @SerializedName("amount") var amount: Int? = 0,
        /** Names the pass (activation, moves to another fare medium); what activating it opens, and USABLE or EXPIRED. */
        @SerializedName("uuid") var uuid: String? = null,
        @SerializedName("deeplink_url") var deeplinkUrl: String? = null,
        @SerializedName("status") var status: String? = null) : Parcelable {

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Parcelable runtime looks up by
         * that name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Fare> = object : Parcelable.Creator<Fare> {
            override fun createFromParcel(source: Parcel): Fare {
                // Reads fields in writeToParcel's order. For amount 250 the parcel holds 1 and
                // then 250; a 0 flag gives null and reads nothing more for amount.
                return Fare(
                        source.readString(),
                        source.readString(),
                        if (source.readInt() == 0) null else source.readInt(),
                        source.readString(),
                        source.readString(),
                        source.readString()
                )
            }

            override fun newArray(size: Int): Array<Fare?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(name)
        if (amount == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(amount!!)
        }
        dest.writeString(uuid)
        dest.writeString(deeplinkUrl)
        dest.writeString(status)
    }
}
