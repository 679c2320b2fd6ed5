package co.tallato.widgets.util

import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.view.accessibility.AccessibilityManager
import co.tallato.sdk.TallatoSDK
import timber.log.Timber

object Util {

    /** The Elerts reporting SDK's utility class; the app reaches the SDK by reflection only. */
    private const val ECUI_UTIL = "com.elerts.ecsdk.ui.ECUIUtil"

    fun dpToPx(dp: Double): Int = Math.round(dp * Resources.getSystem().displayMetrics.density).toInt()

    /**
     * True while touch exploration (TalkBack) is on.
     */
    fun isTalkBackAccessibilityEnabled(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
        return manager?.isEnabled == true && manager.isTouchExplorationEnabled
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
        val user = TallatoSDK.SDKUtility.getUserInfo() ?: return
        try {
            Class.forName(ECUI_UTIL)
                .getMethod("registerUserAndOrg", Application::class.java, String::class.java, String::class.java)
                .invoke(null, application, user.email, TallatoSDK.SDKUtility.getConf().organization.uuid)
        } catch (e: ReflectiveOperationException) {
            Timber.d("Elerts SDK not in the app: %s", e.toString())
        }
    }
}
