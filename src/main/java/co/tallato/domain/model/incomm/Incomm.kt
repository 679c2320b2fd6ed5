package co.tallato.domain.model.incomm

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * One retailer location where an InComm order can be paid in cash.
 */
@Parcelize
data class Incomm(

    @SerializedName("merchant")
    val merchant: Merchant = Merchant(),

    @SerializedName("address")
    val address: Address? = null,

    /** Distance from the searched place, in miles. */
    @SerializedName("distance")
    val distance: Double = 0.0,

    @SerializedName("coordinates")
    val coordinates: Coordinates = Coordinates()

) : Parcelable
