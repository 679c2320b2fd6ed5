package co.tallato.domain.model.common

import com.google.gson.annotations.SerializedName

/**
 * The autoload configuration. The transfer-balance screen fetches it for the most a card may hold.
 */
data class LoadConfig(

    /** The highest balance a card may reach, in cents. */
    @SerializedName("max_card_limit")
    val maxCardLimit: Int = 0

)
