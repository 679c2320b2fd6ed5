package co.tallato.sdk.model.config

import com.google.gson.annotations.SerializedName

data class Clients(

    /** The configuration of this app, the customer mobile app. */
    @SerializedName("customer_mobile")
    val customerMobile: NativeV3Configuration = NativeV3Configuration()
)
