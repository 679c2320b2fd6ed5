package co.tallato.sdk.model.config

import com.google.gson.annotations.SerializedName

/**
 * The colours of one theme, as "#RRGGBB" (or "#AARRGGBB").
 */
data class ThemeColors(

    @SerializedName("background_color")
    val backgroundColor: String? = null,

    @SerializedName("accent_color")
    val accentColor: String? = null,

    @SerializedName("primary_text_color")
    val primaryTextColor: String? = null,

    @SerializedName("secondary_text_color")
    val secondaryTextColor: String? = null
)
