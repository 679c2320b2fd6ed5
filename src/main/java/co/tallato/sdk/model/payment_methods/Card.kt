package co.tallato.sdk.model.payment_methods

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * A saved payment card. Only its last four digits are kept.
 */
@Parcelize
data class Card(

    @SerializedName("uuid")
    val uuid: String? = null,

    @SerializedName("nickname")
    val nickname: String? = null,

    @SerializedName("last_four")
    val lastFour: String? = null,

    /** The brand name, for example "Visa"; PaymentCard.fromPaymentCardType maps it to an icon. */
    @SerializedName("type_name")
    val typeName: String? = null,

    /** As the server formats it, for example "07/2027". */
    @SerializedName("expiration_date")
    val expirationDate: String? = null,

    @SerializedName("default")
    override val default: Boolean = false

) : AbstractPaymentMethod(), Parcelable
