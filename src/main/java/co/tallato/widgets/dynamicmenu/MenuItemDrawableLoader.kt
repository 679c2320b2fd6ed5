package co.tallato.widgets.dynamicmenu

import org.octa.tallato.R

/**
 * Menu items name their icon (selected_image) after one of the app's drawables.
 */
object MenuItemDrawableLoader {

    /** The id of the drawable called [name]; throws when the app has none of that name. */
    @JvmStatic
    fun getDrawableIdRes(name: String): Int = R.drawable::class.java.getField(name).getInt(null)
}
