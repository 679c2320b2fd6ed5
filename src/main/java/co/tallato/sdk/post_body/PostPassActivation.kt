package co.tallato.sdk.post_body

import com.google.gson.annotations.SerializedName

/**
 * The body sent to activate a pass from a deep link: where the rider is, as decimal strings.
 */
data class PostPassActivation(

    @SerializedName("lat")
    val lat: String?,

    @SerializedName("lon")
    val lon: String?,

    @SerializedName("trace_number")
    val traceNumber: String?

)
