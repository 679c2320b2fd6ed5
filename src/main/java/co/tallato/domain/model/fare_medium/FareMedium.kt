package co.tallato.domain.model.fare_medium

import android.os.Parcelable

import co.tallato.domain.model.fare_medium.fare_contents.FareMediumContents
import co.tallato.sdk.model.common.BarcodeValidationV2

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * A transit card (fare medium) of the user, physical or virtual. Amounts are in cents.
 */
@Parcelize
data class FareMedium(

    @SerializedName("fare_medium_id")
    val fareMediumId: String = "",

    @SerializedName("uuid")
    val uuid: String = "",

    @SerializedName("nickname")
    val nickname: String? = null,

    @SerializedName("printed_card_number")
    val printedCardNumber: String? = null,

    /** 2 means the card is blocked. */
    @SerializedName("state")
    val state: Int = 0,

    @SerializedName("stored_value")
    val storedValue: Int = 0,

    /** Commuter-benefit funds. */
    @SerializedName("pre_tax_balance")
    val preTaxBalance: Int = 0,

    /** General funds. */
    @SerializedName("post_tax_balance")
    val postTaxBalance: Int = 0,

    @SerializedName("transferable_balance")
    val transferableBalance: Int = 0,

    /** How many more times this virtual card may move to another device. */
    @SerializedName("remaining_transfer_count")
    val remainingTransferCount: Int = 0,

    /** A virtual card exists only in the account; the others are physical cards. */
    @SerializedName("virtual")
    val virtual: Boolean = false,

    @SerializedName("fare_category")
    val fareCategory: FareCategory? = null,

    /** The older QR payload, used when there is no V2 payload. */
    @SerializedName("barcode_payload")
    val barcodePayload: String? = null,

    @SerializedName("barcode_payload_v2")
    val barcodePayloadV2: BarcodeValidationV2? = null,

    /** When the card was last downloaded, in milliseconds since the epoch. */
    @SerializedName("last_download_time")
    val lastDownloadTime: Long? = null,

    /** What the server says about a card it has just made. */
    @SerializedName("display_message")
    val displayMessage: String? = null,

    /** Filled in by the app from the separate contents call; never part of the card's JSON. */
    @Transient
    var fareMediumContents: FareMediumContents? = null

) : Parcelable {

    /** True when there is a V2 payload with data to draw as a QR code. */
    fun hasValidBarcodeValidationV2(): Boolean = !barcodePayloadV2?.payloadData.isNullOrEmpty()
}
