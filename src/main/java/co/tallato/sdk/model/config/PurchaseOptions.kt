package co.tallato.sdk.model.config

import com.google.gson.annotations.SerializedName

data class PurchaseOptions(

    /** ISO 4217 code of the currency amounts are in; amounts are in its minor unit (cents). */
    @SerializedName("currency")
    val currency: String? = null,

    @SerializedName("currency_symbol")
    val currencySymbol: String? = null
)
