package co.tallato.widgets.util

import android.content.Context
import android.content.res.Resources
import android.view.accessibility.AccessibilityManager

object Util {

    fun dpToPx(dp: Double): Int = Math.round(dp * Resources.getSystem().displayMetrics.density).toInt()

    /**
     * True while touch exploration (TalkBack) is on.
     */
    fun isTalkBackAccessibilityEnabled(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
        return manager?.isEnabled == true && manager.isTouchExplorationEnabled
    }
}
