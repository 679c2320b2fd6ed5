package co.tallato.domain.model.manage

import com.google.gson.annotations.SerializedName

/**
 * A physical card to add to the account: the number printed on it, its security code and a
 * nickname.
 */
data class LinkExistingCard(

    @SerializedName("printed_card_number")
    val cardNumber: String,

    @SerializedName("nickname")
    val nickname: String,

    @SerializedName("security_code")
    val securityCode: String
)
