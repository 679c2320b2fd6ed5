package co.tallato.sdk.model.config

import com.google.gson.annotations.SerializedName

data class Domain(

    /** Where the organization's accounts are kept, for example "US" or "EU". */
    @SerializedName("region")
    val region: String? = null
)
