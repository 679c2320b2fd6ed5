package co.tallato.sdk.model.payment_methods

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * A saved PayPal account.
 */
@Parcelize
data class BraintreePaypalPaymentMethod(

    /** Names the account when it is deleted or made the default. */
    @SerializedName("token")
    val token: String? = null,

    @SerializedName("email")
    val email: String? = null,

    @SerializedName("default")
    override val default: Boolean = false

) : AbstractPaymentMethod(), Parcelable
