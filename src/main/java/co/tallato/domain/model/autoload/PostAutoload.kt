/*
 * A mutable Gson body whose fields the caller sets one by one before sending. By default Gson
 * leaves out null fields, but it always writes the primitive fields.
 */
package co.tallato.domain.model.autoload

import co.tallato.sdk.post_body.Payment

import com.google.gson.annotations.SerializedName

/**
 * The body sent to save or update a fare medium's autoload; PostAutoloadRequestValues fills it.
 */
class PostAutoload {

    /**
     * Left null, payments, faremedia_id and trace_number are left out of the JSON.
     */
    @SerializedName("payments")
    var payments: List<Payment>? = null

    @SerializedName("faremedia_id")
    var faremediaId: String? = null

    @SerializedName("trace_number")
    var traceNumber: String? = null

    /**
     * When unset, lat and lon are still sent, as 0.0.
     */
    @SerializedName("lat")
    var lat: Double = 0.0

    @SerializedName("lon")
    var lon: Double = 0.0

    /**
     * The three flags go out as false unless set.
     */
    @SerializedName("fulfill_digital_passes")
    var fulfillDigitalPasses: Boolean = false

    @SerializedName("process")
    var process: Boolean = false

    @SerializedName("save_to_device")
    var saveToDevice: Boolean = false

    @SerializedName("autoload_threshold_value")
    var autoloadThresholdValue: Int = 0

    @SerializedName("autoload_value")
    var autoloadValue: Int = 0
}
