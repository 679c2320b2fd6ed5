package co.tallato.sdk.model.common

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * An order of the user's purchase history, as its receipt shows it. Amounts are in cents.
 */
@Parcelize
data class Order(
    @SerializedName("uuid") val uuid: String? = null,
    /** For example "PAYMENTS_PENDING" while an InComm order waits to be paid at a store. */
    @SerializedName("payment_status") val paymentStatus: String? = null,
    /** The kind of payment in capitals, for example "INCOMM". */
    @SerializedName("payment_type") val paymentType: String? = null,
    @SerializedName("total") val total: Int = 0,
    /** The total before discounts. */
    @SerializedName("original_total") val originalTotal: Int = 0,
    @SerializedName("total_order_discount") val totalOrderDiscount: Int = 0,
    /** What was given back for refunded items. */
    @SerializedName("refund") val refund: Int = 0,
    @SerializedName("reference_number") val referenceNumber: String? = null,
    @SerializedName("time_purchased") val timePurchased: String? = null,
    @SerializedName("order_items") val orderItems: List<OrderItem>? = null,
    /** What was paid, and what was paid back (a negative amount). */
    @SerializedName("payments") val payments: List<OrderPayment>? = null,
    /** The card the order was bought for, if it was bought for one. */
    @SerializedName("fare_medium_receipt") val fareMediumReceipt: FareMediumReceipt? = null
) : Parcelable
