package co.tallato.sdk.model.config

import com.google.gson.annotations.SerializedName

data class BuildIdentifier(

    /** The analytics service the app reports to, for example "firebase". */
    @SerializedName("service")
    val service: String? = null
)
