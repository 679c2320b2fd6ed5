package co.tallato.sdk.model.payment_methods

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * A stored-value wallet of the user, used as a payment method. Amounts are in cents.
 */
@Parcelize
data class Wallet(

    @SerializedName("uuid")
    val uuid: String? = null,

    @SerializedName("nickname")
    var nickName: String? = null,

    @SerializedName("wallet_type")
    val walletType: String? = null,

    @SerializedName("available_amount")
    val availableAmount: Int = 0,

    /** General funds. */
    @SerializedName("post_tax_balance")
    val postTaxBalance: Int? = null,

    /** Commuter-benefit funds. */
    @SerializedName("pre_tax_balance")
    val preTaxBalance: Int? = null,

    /** Null counts as allowed; only false stops loading money into the wallet. */
    @SerializedName("is_loading_money_allowed")
    val isLoadingMoneyAllowed: Boolean? = null,

    @SerializedName("default")
    override val default: Boolean = false

) : AbstractPaymentMethod(), Parcelable {

    fun setWalletNickName(nickName: String) {
        this.nickName = nickName
    }
}
