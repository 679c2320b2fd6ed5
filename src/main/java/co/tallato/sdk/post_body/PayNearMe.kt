package co.tallato.sdk.post_body

import android.os.Parcelable

import co.tallato.sdk.model.payment_methods.AbstractPaymentMethod

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * Paying in cash through PayNearMe.
 */
@Parcelize
data class PayNearMe(

    @SerializedName("default")
    override val default: Boolean? = null

) : AbstractPaymentMethod(), Parcelable
