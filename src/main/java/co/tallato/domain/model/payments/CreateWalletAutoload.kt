package co.tallato.domain.model.payments

import co.tallato.sdk.post_body.Payment

import com.google.gson.annotations.SerializedName

/**
 * The body sent to set or update a wallet's autoload (amounts in cents).
 */
class CreateWalletAutoload(

    @SerializedName("wallet_uuid")
    val walletUuid: String?,

    @SerializedName("autoload_value")
    val autoloadValue: Int,

    @SerializedName("autoload_threshold_value")
    val autoloadThresholdValue: Int,

    @SerializedName("payments")
    val payments: List<Payment>
)
