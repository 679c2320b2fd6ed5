package co.tallato.sdk.model.config

import com.google.gson.annotations.SerializedName

/**
 * One row of a pass or fare medium card.
 */
data class PassViewRowConfiguration(

    /** The row when it shows a single item; null for other kinds of row. */
    @SerializedName("single_item_row_type")
    val singleItemRowType: RowType? = null
)
