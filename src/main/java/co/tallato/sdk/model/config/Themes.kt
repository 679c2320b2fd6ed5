package co.tallato.sdk.model.config

import com.google.gson.annotations.SerializedName

/**
 * The organization's colours: one theme for each part of the screens.
 */
data class Themes(

    /** The toolbar. */
    @SerializedName("header")
    val header: ThemeColors = ThemeColors(),

    /** The navigation drawer. */
    @SerializedName("navigation")
    val navigation: ThemeColors = ThemeColors(),

    /** Buttons and highlighted areas. */
    @SerializedName("accent")
    val accent: ThemeColors = ThemeColors(),

    /** The screens' background. */
    @SerializedName("background")
    val background: ThemeColors = ThemeColors(),

    /** Cards and rows of data. */
    @SerializedName("data")
    val data: ThemeColors = ThemeColors(),

    /** Lists and their headers. */
    @SerializedName("collection")
    val collection: ThemeColors = ThemeColors(),

    @SerializedName("status_bar_color")
    val statusBarColor: String? = null,

    @SerializedName("indicators_error_color")
    val indicatorsErrorColor: String? = null
)
