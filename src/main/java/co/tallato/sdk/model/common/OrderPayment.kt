package co.tallato.sdk.model.common

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * One payment of an order, in cents; a refund is negative.
 */
@Parcelize
data class OrderPayment(
    @SerializedName("amount") val amount: Int = 0
) : Parcelable
