package co.tallato.sdk.model.common

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * A card's barcode payload that the server renews: the payload, how often to refresh it (seconds)
 * and when it expires.
 */
@Parcelize
data class BarcodeValidationV2(
    @SerializedName("payload_data") val payloadData: String? = null,
    @SerializedName("refresh_rate") val refreshRate: Int? = null,
    @SerializedName("barcode_expiration") val barcodeExpiration: Long? = null
) : Parcelable
