package co.tallato.sdk.model.payment_methods

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * Paying in cash at a store through InComm (the order waits for the payment).
 */
@Parcelize
data class Incomm(

    @SerializedName("default")
    override val default: Boolean? = null

) : AbstractPaymentMethod(), Parcelable
