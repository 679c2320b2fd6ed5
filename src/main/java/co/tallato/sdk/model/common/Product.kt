package co.tallato.sdk.model.common

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * The product an order item sold; typeName is its kind, such as LOAD_STORED_VALUE.
 */
@Parcelize
data class Product(
    @SerializedName("uuid") val uuid: String? = null,
    @SerializedName("label_name") val labelName: String? = null,
    @SerializedName("organization_uuid") val organizationUuid: String? = null,
    @SerializedName("type_name") val typeName: String? = null
) : Parcelable
