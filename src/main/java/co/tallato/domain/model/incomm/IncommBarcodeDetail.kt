package co.tallato.domain.model.incomm

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * The barcode a customer shows at a retailer to pay an InComm order in cash.
 */
@Parcelize
data class IncommBarcodeDetail(

    /** The number the barcode encodes. */
    @SerializedName("account_number")
    val accountNumber: String? = null,

    /** The organization that receives the payment. */
    @SerializedName("org_name")
    val orgName: String? = null,

    @SerializedName("icon_url")
    val iconUrl: String? = null

) : Parcelable
