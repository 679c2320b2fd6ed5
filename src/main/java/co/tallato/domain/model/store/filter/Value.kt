/*
 * Holds one selectable option of a store filter, with fields mapped from JSON by Gson. It is
 * Parcelable so it can be passed between Android components. Equality and hashing look only at
 * uuid and value, so two options that differ only in image, description, width or flags compare
 * equal.
 */
package co.tallato.domain.model.store.filter

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/** Value for an option on the filter (ex. San Francisco (option) for the Cities (label)) */
data class Value(
    @SerializedName("uuid")
    val uuid: String? = null,

    @SerializedName("value")
    val value: String? = null,

    @SerializedName("image_url")
    val imageUrl: String? = null,

    @SerializedName("short_description")
    val shortDescription: String? = null,

    @SerializedName("width")
    val width: String? = null,

    @SerializedName("has_next")
    val isHasNext: Boolean = false,

    @SerializedName("accessibility_text")
    val accessibilityText: String? = null

): Parcelable {

    /**
     * Fields are written in constructor order, with the boolean stored as 1 or 0. createFromParcel
     * reads them back in the same order, so the two methods must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uuid)
        parcel.writeString(value)
        parcel.writeString(imageUrl)
        parcel.writeString(shortDescription)
        parcel.writeString(width)
        parcel.writeInt(if (isHasNext) 1 else 0)
        parcel.writeString(accessibilityText)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Value> {
        /**
         * Reads in the order writeToParcel writes, and any nonzero int becomes true.
         */
        override fun createFromParcel(parcel: Parcel): Value = Value(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() != 0,
            parcel.readString()
        )

        override fun newArray(size: Int): Array<Value?> = arrayOfNulls(size)
    }

    /**
     * This replaces the data class equality that would compare all seven fields, and hashCode uses
     * the same two fields so equal objects hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Value

        if (uuid != other.uuid) return false
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field counts as 0, so with both fields null the result is 31 * 0 + 0 = 0.
        var result = uuid?.hashCode() ?: 0
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }


}
