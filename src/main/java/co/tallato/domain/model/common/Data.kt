package co.tallato.domain.model.common

import co.tallato.domain.model.fare_medium.ActiveFare
import co.tallato.domain.model.fare_medium.FareMedium
import co.tallato.domain.model.fare_medium.fares.Fare
import co.tallato.domain.model.store.filter.FilterResult
import co.tallato.sdk.Pass
import co.tallato.sdk.model.common.Order
import co.tallato.sdk.model.payment_methods.PaymentMethods
import co.tallato.sdk.model.subscriptions.Subscriptions

import com.google.gson.annotations.SerializedName

/**
 * The data of the server's envelope. Each call fills only the fields of its own answer and leaves
 * the others at their defaults.
 */
data class Data(

    @SerializedName("fare_mediums")
    val fareMediums: List<FareMedium>? = null,

    /** The card a call has just made (a new virtual card). */
    @SerializedName("fare_medium")
    val fareMedium: FareMedium = FareMedium(),

    @SerializedName("stored_value")
    val storedValue: String? = null,

    @SerializedName("fares")
    val fares: List<Fare>? = null,

    @SerializedName("transfer_time")
    val transferTime: String? = null,

    @SerializedName("active_fare")
    val activeFare: ActiveFare? = null,

    @SerializedName("payment_methods")
    val paymentMethods: PaymentMethods? = null,

    @SerializedName("filter_results")
    val filterResults: List<FilterResult>? = null,

    @SerializedName("passes")
    val passes: List<Pass>? = null,

    @SerializedName("total_count")
    val totalCount: Int = 0,

    @SerializedName("pagination")
    val pagination: Pagination? = null,

    /** Set by calls that only acknowledge, such as resending a receipt. */
    @SerializedName("success")
    val success: Boolean? = null,

    /** A page of the purchase history, newest first as asked. */
    @SerializedName("orders")
    val orders: List<Order> = emptyList(),

    /** The user's subscriptions, or the pass auto-renewals of one fare medium. */
    @SerializedName("subscriptions")
    val subscriptions: MutableList<Subscriptions> = mutableListOf(),

    /** A wallet's load money configuration: the most that may be loaded into it now, in cents. */
    @SerializedName("max_load_amount")
    val maxLoadAmount: Int = 0

)
