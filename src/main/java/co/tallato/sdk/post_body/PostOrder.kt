package co.tallato.sdk.post_body

import co.tallato.sdk.model.subscriptions.InputFields
import com.google.gson.annotations.SerializedName

/**
 * The body that creates an order from the cart: what is bought, and the fare medium it is bought
 * for, if any; or a wallet reload: the wallet and the amount (in cents) loaded into it.
 */
data class PostOrder(
    @SerializedName("order_items") val orderItems: List<PostOrderItem>,
    @SerializedName("fare_medium_id") val fareMediumId: String? = null,
    @SerializedName("wallet_uuid") val walletUuid: String? = null,
    @SerializedName("load_amount") val loadAmount: Int? = null
)

/** One product of an order and how many of it. */
data class PostOrderItem(
    @SerializedName("product_uuid") val productUuid: String?,
    @SerializedName("quantity") val quantity: Int,
    @SerializedName("input_fields") val inputFields: InputFields? = null
)

/**
 * The body that pays an order: the kind of payment ("card", "paypal", "wallet" or "incomm") and
 * the saved method's id (a card's or wallet's uuid, a PayPal account's token).
 */
data class PostOrderPayment(
    @SerializedName("payment_type") val paymentType: String,
    @SerializedName("payment_method_uuid") val paymentMethodUuid: String? = null
)
