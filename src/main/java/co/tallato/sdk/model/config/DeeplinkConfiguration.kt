package co.tallato.sdk.model.config

import com.google.gson.annotations.SerializedName

data class DeeplinkConfiguration(

    /** A link containing this path opens the tickets screen. */
    @SerializedName("path")
    val path: String? = null
)
