package co.tallato.domain.model.voucher_redeem

import com.google.gson.annotations.SerializedName

/**
 * A voucher code to redeem as an order of this type; its passes are kept on this device when
 * saveToDevice.
 */
class VoucherRedeemRequest(
    @SerializedName("order_type") val orderType: String,
    @SerializedName("voucher_code") val voucherCode: String,
    @SerializedName("save_to_device") val saveToDevice: Boolean
)
