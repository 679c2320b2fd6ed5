package co.tallato.domain.model.autoload

import co.tallato.sdk.post_body.Payment

import com.google.gson.annotations.SerializedName

/**
 * An autoload rule as the server returns it: when the balance falls below the threshold, the
 * amount is loaded and paid with the payments (amounts in cents).
 */
open class Autoload {

    @SerializedName("autoload_value")
    val autoloadValue: Int = 0

    @SerializedName("autoload_threshold_value")
    val autoloadThresholdValue: Int = 0

    @SerializedName("payments")
    val payments: List<Payment>? = null
}
