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
    @SerializedName("barcode_expiration") val barcodeExpiration: Long? = null,
    /** The barcode symbology to draw, e.g. "QR_CODE" or "AZTEC". */
    @SerializedName("media_scheme") val mediaScheme: String? = null,
    /** How payloadData is encoded, e.g. "base64" for binary data. */
    @SerializedName("media_type") val mediaType: String? = null
) : Parcelable
