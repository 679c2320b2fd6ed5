package co.tallato.formly

import android.graphics.drawable.Drawable

import androidx.core.graphics.drawable.DrawableCompat

/**
 * Helpers for screens drawn like the forms.
 */
object FormlyUtil {

    /** Tints a button's [background] in the organization's [color]. */
    fun themeButtonBackground(background: Drawable, color: Int) {
        DrawableCompat.setTint(background, color)
    }
}
