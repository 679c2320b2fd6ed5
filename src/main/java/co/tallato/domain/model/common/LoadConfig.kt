package co.tallato.domain.model.common

import com.google.gson.annotations.SerializedName

/**
 * The autoload configuration. The transfer-balance screen fetches it for the most a card may hold;
 * the autoload screen offers its amounts and thresholds.
 */
data class LoadConfig(

    /** The highest balance a card may reach, in cents. */
    @SerializedName("max_card_limit")
    val maxCardLimit: Int = 0,

    /** The amounts an autoload may load, in cents. */
    @SerializedName("autoload_values")
    val autoloadValues: List<Int>? = null,

    /** The balances below which an autoload may load, in cents. */
    @SerializedName("autoload_threshold_values")
    val autoloadThresholdValues: List<Int>? = null

)
