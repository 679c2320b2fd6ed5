package co.tallato.shared

import android.app.Activity
import android.content.Intent
import android.webkit.URLUtil

import co.tallato.appnotification.NotificationsActivity
import co.tallato.authentication.mfa.MultiFactorAuthenticationActivity
import co.tallato.biometric.BiometricSettingActivity
import co.tallato.buy_tickets.BuyTicketsActivity
import co.tallato.sdk.model.menu.MenuItem
import co.tallato.securityquestion.SecurityQuestionActivity
import co.tallato.settings.SettingsActivity

/**
 * The intents that menu items' actions open.
 */
object ActionUtil {

    /** The app's web page screen; it comes into the app with the web pages. */
    private const val WEB_VIEW_ACTIVITY = "co.tallato.webview.WebViewActivity"

    /**
     * The web page screen showing the item's link under the item's title; a link that is not a
     * full address is on the account server at [baseUrl]. Null for an item without a link.
     */
    @JvmStatic
    fun getWebViewIntent(activity: Activity, item: MenuItem, baseUrl: String, isNativeLogin: Boolean): Intent? {
        val hyperlink = item.action?.hyperlink ?: return null
        val url = if (URLUtil.isNetworkUrl(hyperlink)) hyperlink else baseUrl + hyperlink.removePrefix("/")
        return Intent().setClassName(activity, WEB_VIEW_ACTIVITY)
            .putExtra("url", url)
            .putExtra("title", item.title)
    }

    /**
     * The screen that the item's screen key opens, under the item's title; null for a key whose
     * screen is not in the app. Each screen adds its key here as it comes into the app.
     */
    @JvmStatic
    fun getScreenIntent(activity: Activity, item: MenuItem): Intent? = when (item.action?.screen) {
        "biometric_authentication" -> Intent(activity, BiometricSettingActivity::class.java)
        "buy_tickets" -> Intent(activity, BuyTicketsActivity::class.java)
        "multi_factor_authentication" -> Intent(activity, MultiFactorAuthenticationActivity::class.java)
        "notifications" -> Intent(activity, NotificationsActivity::class.java)
        "security_questions" -> Intent(activity, SecurityQuestionActivity::class.java)
        "settings" -> Intent(activity, SettingsActivity::class.java)
        else -> null
    }?.putExtra("title", item.title)
}
