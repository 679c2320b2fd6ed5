package co.tallato.domain.model.fare_capping

import android.text.SpannableStringBuilder

/** A fare cap as its row shows it (FareCappingAdapter). */
data class FareCappingBindingData(
    val typography: SpannableStringBuilder,
    val currentQuantity: Int,
    val targetQuantity: Int,
    val quantity: SpannableStringBuilder,
    val description: String?,
    val validityDuration: String,
    val renewalExpiryDate: String,
    val moreInfo: String
)
