package co.tallato.domain.model.fare_medium

import com.google.gson.annotations.SerializedName

/**
 * A page of a fare medium's history.
 */
data class TransactionsResponse(

    @SerializedName("transactions")
    val transactions: List<Transaction>? = null
)
