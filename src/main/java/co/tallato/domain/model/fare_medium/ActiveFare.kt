/*
 * Holds the currently active fare, with nullable fields filled in from JSON by Gson and copied
 * through a Parcel. The reader mirrors the writer's order: type, activationTime, amount, then
 * passName.
 */
package co.tallato.domain.model.fare_medium

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ActiveFare(
        @SerializedName("type") var type: String? = "",
        @SerializedName("activation_time") var activationTime: String? = "",
        @SerializedName("amount") var amount: Int? = 0,
        @SerializedName("pass_name") var passName: String? = "") : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActiveFare> = object : Parcelable.Creator<ActiveFare> {
            override fun createFromParcel(source: Parcel): ActiveFare {
                return ActiveFare(
                        source.readString(),
                        source.readString(),
                        if (source.readInt() == 0) null else source.readInt(),
                        source.readString()
                )
            }

            override fun newArray(size: Int): Array<ActiveFare?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(activationTime)
        // A null amount writes a single 0, and 250 writes the pair 1, 250. The flag lets a null
        // amount be told apart from a real 0.
        if (amount == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(amount!!)
        }
        dest.writeString(passName)
    }
}
