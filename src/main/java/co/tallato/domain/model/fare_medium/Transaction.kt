package co.tallato.domain.model.fare_medium

import com.google.gson.annotations.SerializedName

/**
 * One entry of a fare medium's history: a load, a tap or a purchase. Amounts are in cents; the
 * balance is the card's after it.
 */
data class Transaction(

    @SerializedName("transaction_id")
    val transactionId: String? = null,

    @SerializedName("time")
    val time: String? = null,

    @SerializedName("description")
    val description: String? = null,

    @SerializedName("transaction_type")
    val transactionType: String? = null,

    @SerializedName("location")
    val location: String? = null,

    @SerializedName("amount")
    val amount: Int? = null,

    @SerializedName("balance")
    val balance: Int? = null
)
