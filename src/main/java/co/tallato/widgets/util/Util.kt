package co.tallato.widgets.util

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.provider.Settings
import android.view.WindowManager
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

    /**
     * The device's brightness setting as a window brightness (0 to 1); with no activity, the
     * window follows the device setting.
     */
    fun getSystemBrightness(activity: Activity?): Float {
        val resolver = activity?.contentResolver ?: return WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 255) / 255f
    }
}
