package co.tallato.sdk.model.config

import com.google.gson.annotations.SerializedName

/**
 * How the organization's validators read a card's barcode.
 */
data class BarcodeValidation(

    /** "INIT Payload" when the app encrypts the card's payload itself. */
    @SerializedName("payload_type")
    val payloadType: String? = null,

    /** Seconds between two barcodes, when the card's own payload does not say. */
    @SerializedName("refresh_rate")
    val refreshRate: Long = 0
)
