package co.tallato.domain.model.credit_pass

import com.google.gson.annotations.SerializedName

/**
 * Passes of these products for the user, free, as a deep link gives them: kept on this device
 * when saveToDevice, and issued at once when fulfillDigitalPasses.
 */
class CreditPassRequest(
    @SerializedName("items") val items: List<CreditPassItemData>,
    @SerializedName("save_to_device") val saveToDevice: Boolean,
    @SerializedName("fulfill_digital_passes") val fulfillDigitalPasses: Boolean
)
