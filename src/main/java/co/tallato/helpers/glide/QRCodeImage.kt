package co.tallato.helpers.glide

import co.tallato.sdk.model.config.BarcodeValidation

/**
 * A card's barcode for Glide to draw (QRCodeLoader): the encrypted payload and the organization's
 * barcode settings it was made under.
 */
class QRCodeImage(val qrPayload: ByteArray, val barcodeValidation: BarcodeValidation)
