package co.tallato.domain.model.incomm

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * A retailer's position, used to open directions in a maps app.
 */
@Parcelize
data class Coordinates(

    @SerializedName("latitude")
    val latitude: Double = 0.0,

    @SerializedName("longitude")
    val longitude: Double = 0.0

) : Parcelable
