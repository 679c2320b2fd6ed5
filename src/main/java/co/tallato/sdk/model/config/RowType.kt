package co.tallato.sdk.model.config

import com.google.gson.annotations.SerializedName

data class RowType(

    /** What the row shows, for example "expiration" or "last_updated". */
    @SerializedName("item")
    val item: String? = null,

    /** 0 (or -1) styles the row as the card's header; 1 to 3 as detail rows. */
    @SerializedName("row_number")
    val rowNumber: Int = 0
)
