package co.tallato.sdk.model.payment_methods

import com.google.gson.annotations.SerializedName

/**
 * The user's stored-value wallets among the payment methods.
 */
data class StoredWallets(

    @SerializedName("wallets")
    val wallets: List<Wallet> = emptyList()

)
