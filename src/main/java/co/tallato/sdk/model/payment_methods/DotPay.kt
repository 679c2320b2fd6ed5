package co.tallato.sdk.model.payment_methods

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * A DotPay account the user pays with.
 */
@Parcelize
data class DotPay(

    @SerializedName("default")
    override val default: Boolean? = null

) : AbstractPaymentMethod(), Parcelable
