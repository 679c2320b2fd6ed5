package co.tallato.sdk.model.payment_methods

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * Paying through Stripe.
 */
@Parcelize
data class Stripe(

    @SerializedName("default")
    override val default: Boolean = false

) : AbstractPaymentMethod(), Parcelable
