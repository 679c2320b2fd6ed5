/*
 * Settings for a pass; for now, only how its barcode is validated.
 */
package co.tallato.sdk.model.config

import com.google.gson.annotations.SerializedName

data class PassConfiguration(

    @SerializedName("barcode_validation")
    val barcodeValidation: BarcodeValidation = BarcodeValidation()
)
