package co.tallato.sdk.model.common

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * One item of an order, as order histories and receipts list it and as a pass names the purchase
 * it came from. Amounts are in cents.
 */
@Parcelize
data class OrderItem(
    @SerializedName("uuid") val uuid: String = "",
    @SerializedName("name") val name: String? = null,
    @SerializedName("total") val total: Int = 0,
    @SerializedName("translated_label_name") val translatedLabelName: String? = null,
    @SerializedName("time_purchased") val timePurchased: String? = null,
    @SerializedName("product") val product: Product? = null,
    @SerializedName("filter_attributes") val filterAttributes: FilterAttributes? = null,
    @SerializedName("attributes") val attributes: List<Attribute>? = null,
    /** On a refund item, the item it gives the money back for. */
    @SerializedName("credited_order_item") val creditedOrderItem: OrderItem? = null,
    @SerializedName("order_uuid") val orderUuid: String? = null,
    @SerializedName("order_time_purchased") val orderTimePurchased: String? = null,
    /** The name of the payment method the order was paid with. */
    @SerializedName("order_card") val orderCard: String? = null,
    @SerializedName("price") val price: Int? = null
) : Parcelable
