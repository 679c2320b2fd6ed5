package co.tallato.widgets.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.provider.Settings
import android.view.WindowManager
import android.view.accessibility.AccessibilityManager
import co.tallato.sdk.TallatoSDK
import co.tallato.sdk.model.common.User
import timber.log.Timber
import java.lang.reflect.InvocationTargetException

object Util {

    /** The size of the activity's display, in pixels. */
    fun getScreenSize(activity: Activity): Point = Point().also { activity.windowManager.defaultDisplay.getSize(it) }

    /** The action bar's height on this screen. */
    fun getActionBarHeight(context: Context): Int = context.getActionBarHeight()

    /** The navigation drawer's width for this action bar height (as Context.navigationDrawerWidth). */
    fun navigationDrawerWidth(actionBarHeight: Int): Int = actionBarHeight * 5

    /** The Elerts SDK's helper class; the SDK is reached by name only, so the app runs without it. */
    private const val ECUI_UTIL = "com.elerts.ecsdk.ui.ECUIUtil"

    /** A class of the Elerts SDK, by its name. */
    fun getClass(className: String): Class<*> = Class.forName(className)

    /** Calls the Elerts SDK's ECUIUtil method [methodName] with the activity and [argument]. */
    fun invokeECUIUtilMethod(methodName: String, argument: Any?, activity: Activity) {
        Class.forName(ECUI_UTIL).getMethod(methodName, Activity::class.java, Any::class.java).invoke(null, activity, argument)
    }

    /**
     * Has the Elerts SDK read the organizations the user can report to; with [openReport] it then
     * opens its report screen, whose result comes back to the activity as request code 120.
     */
    fun getOrgs(application: Application, activity: Activity, openReport: Boolean) {
        Class.forName(ECUI_UTIL)
            .getMethod("getOrgs", Application::class.java, Activity::class.java, Boolean::class.javaPrimitiveType)
            .invoke(null, application, activity, openReport)
    }

    fun dpToPx(dp: Double): Int = Math.round(dp * Resources.getSystem().displayMetrics.density).toInt()

    fun spToPx(context: Context, sp: Float): Int = Math.round(sp * context.resources.displayMetrics.scaledDensity)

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

    /**
     * The number with all but its last four characters masked, e.g. "*******4567".
     */
    fun maskMobileNumber(mobileNumber: String): String =
        "*".repeat((mobileNumber.length - 4).coerceAtLeast(0)) + mobileNumber.takeLast(4)

    /**
     * Registers the signed-in user and the organization with the Elerts reporting SDK
     * (ECUIUtil.registerUserAndOrg(application, email, organization uuid)). Without the SDK in the
     * app, or without a signed-in user, nothing happens.
     */
    fun regUserAndOrgForECUI(application: Application) {
        registerUserAndOrg(application, TallatoSDK.SDKUtility.getUserInfo() ?: return)
    }

    /**
     * Registers the user again with the Elerts reporting SDK after the profile changed, as
     * regUserAndOrgForECUI does. Without the SDK in the app nothing happens.
     */
    fun userUpdate(application: Application?, user: User?) {
        if (application == null || user == null) return
        registerUserAndOrg(application, user)
    }

    private fun registerUserAndOrg(application: Application, user: User) {
        try {
            Class.forName(ECUI_UTIL)
                .getMethod("registerUserAndOrg", Application::class.java, String::class.java, String::class.java)
                .invoke(null, application, user.email, TallatoSDK.SDKUtility.getConf().organization.uuid)
        } catch (e: InvocationTargetException) {
            Timber.e(e.targetException ?: e, "Elerts SDK could not register the user")
        } catch (e: ReflectiveOperationException) {
            Timber.d("Elerts SDK not in the app: %s", e.toString())
        }
    }
}
