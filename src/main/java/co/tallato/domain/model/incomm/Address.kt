package co.tallato.domain.model.incomm

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * A retailer's address.
 */
@Parcelize
data class Address(

    /** The whole address on one line, ready to show. */
    @SerializedName("formatted_address")
    val formattedAddress: String? = null

) : Parcelable
