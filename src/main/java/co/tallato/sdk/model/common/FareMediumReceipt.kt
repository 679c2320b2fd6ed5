package co.tallato.sdk.model.common

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * The transit card an order was bought for, as its receipt names it.
 */
@Parcelize
data class FareMediumReceipt(
    @SerializedName("card_number") val cardNumber: String? = null,
    @SerializedName("nickname") val nickName: String? = null
) : Parcelable
