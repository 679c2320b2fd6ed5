/*
 * Groups a fare medium's stored value, its list of fares, the transfer time and an optional active
 * fare. Gson fills the annotated fields, while isFromLocal is @Transient, which Gson's default
 * settings skip, so it travels only through the Parcel. The Parcel layout is storedValue, then a
 * fare count followed by each Fare, then transferTime, then a flag-prefixed ActiveFare and a
 * flag-prefixed Boolean. Each nested Fare and ActiveFare writes and reads its own bytes inline, so
 * its layout must stay in step with this one.
 */
package co.tallato.domain.model.fare_medium.fare_contents

import android.os.Parcel
import android.os.Parcelable

import co.tallato.domain.model.fare_medium.ActiveFare
import co.tallato.domain.model.fare_medium.fares.Fare

import com.google.gson.annotations.SerializedName

data class FareMediumContents(
        @SerializedName("stored_value") var storedValue: String?,
        @SerializedName("fares") var fares: List<Fare> = ArrayList(),
        @SerializedName("transfer_time") var transferTime: String?,
        @SerializedName("active_fare") var activeFare: ActiveFare? = null,
        @Transient var isFromLocal: Boolean? = false
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(storedValue)
        // The fare count goes first so the reader knows how many Fare records follow. For two
        // fares the stream holds 2, then both Fare payloads.
        parcel.writeInt(fares.size)
        fares.forEach({ it.writeToParcel(parcel, flags) })
        parcel.writeString(transferTime)
        if (activeFare == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            activeFare!!.writeToParcel(parcel, flags)
        }
        // isFromLocal takes up to two ints: null writes 0, false writes 1 then 0, and true writes
        // 1 then 1.
        if (isFromLocal == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isFromLocal!!) 1 else 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FareMediumContents> = object : Parcelable.Creator<FareMediumContents> {
            override fun createFromParcel(source: Parcel): FareMediumContents {
                return FareMediumContents(
                        source.readString(),
                        mutableListOf<Fare>().apply {
                            // Calls createFromParcel once for each fare counted, and each call
                            // advances the Parcel past one Fare.
                            repeat(source.readInt()) { add(Fare.CREATOR.createFromParcel(source)) }
                        },
                        source.readString(),
                        if (source.readInt() == 0) null else ActiveFare.CREATOR.createFromParcel(source),
                        if (source.readInt() == 0) null else source.readInt() != 0
                )
            }
            override fun newArray(size: Int): Array<FareMediumContents?> {
                return arrayOfNulls(size)
            }
        }
    }
}
