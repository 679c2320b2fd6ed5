/*
 * One line of a pass credit request: a product's uuid and how many passes of it to credit.
 */
package co.tallato.domain.model.credit_pass

import com.google.gson.annotations.SerializedName

class CreditPassItemData(
    @SerializedName("product_uuid") val productUuid: String?,
    @SerializedName("quantity") val quantity: Int
)
