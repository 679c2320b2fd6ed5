package co.tallato.shared

import android.app.Activity
import android.content.Intent
import android.webkit.URLUtil

import co.tallato.acknowledgements.AcknowledgementsActivity
import co.tallato.appnotification.NotificationsActivity
import co.tallato.autoload.AutoloadActivity
import co.tallato.authentication.mfa.MultiFactorAuthenticationActivity
import co.tallato.authentication.AuthenticationActivity
import co.tallato.biometric.BiometricSettingActivity
import co.tallato.buy_tickets.BuyTicketsActivity
import co.tallato.fare_capping.FareCappingActivity
import co.tallato.manage.ManageCardsActivity
import co.tallato.menu.MenuActivity
import co.tallato.nativeappsupport.NativeAppSupportActivity
import co.tallato.notification_settings.NotificationSettingsActivity
import co.tallato.payment_methods.PaymentMethodsActivity
import co.tallato.purchase_history.OrderHistoryActivity
import co.tallato.rewards.RewardsActivity
import co.tallato.schedules.SchedulesActivity
import co.tallato.sdk.model.menu.MenuItem
import co.tallato.securityquestion.SecurityQuestionActivity
import co.tallato.settings.SettingsActivity
import co.tallato.subscriptions.ListSubscriptionsActivity
import co.tallato.userphoto.AccountPhotoActivity
import co.tallato.webview.WebViewActivity
import co.tallato.voucher_redeem.VoucherRedeemActivity

/**
 * The intents that menu items' actions open.
 */
object ActionUtil {

    /**
     * The web page screen showing the item's link under the item's title; a link that is not a
     * full address is on the account server at [baseUrl]. Null for an item without a link.
     */
    @JvmStatic
    fun getWebViewIntent(activity: Activity, item: MenuItem, baseUrl: String, isNativeLogin: Boolean): Intent? {
        val hyperlink = item.action?.hyperlink ?: return null
        val url = if (URLUtil.isNetworkUrl(hyperlink)) hyperlink else baseUrl + hyperlink.removePrefix("/")
        return Intent(activity, WebViewActivity::class.java)
            .putExtra("url", url)
            .putExtra("title", item.title)
    }

    /**
     * The screen that the item's screen key opens, under the item's title (an item with menu groups
     * of its own opens them as a menu); null for a key whose screen is not in the app. Each screen adds its key here as it comes into the app.
     */
    @JvmStatic
    fun getScreenIntent(activity: Activity, item: MenuItem): Intent? = when (item.action?.screen) {
        "account_photo" -> Intent(activity, AccountPhotoActivity::class.java)
        "autoload" -> Intent(activity, AutoloadActivity::class.java)
        "biometric_authentication" -> Intent(activity, BiometricSettingActivity::class.java)
        "buy_tickets" -> Intent(activity, BuyTicketsActivity::class.java)
        "fare_capping" -> Intent(activity, FareCappingActivity::class.java)
        "multi_factor_authentication" -> Intent(activity, MultiFactorAuthenticationActivity::class.java)
        "native_app_support" -> Intent(activity, NativeAppSupportActivity::class.java)
        "native_schedule" -> Intent(activity, SchedulesActivity::class.java)
        "notifications" -> Intent(activity, NotificationsActivity::class.java)
        "notification_settings" -> Intent(activity, NotificationSettingsActivity::class.java)
        "payment_methods" -> Intent(activity, PaymentMethodsActivity::class.java)
        "security_questions" -> Intent(activity, SecurityQuestionActivity::class.java)
        "purchase_history" -> Intent(activity, OrderHistoryActivity::class.java)
        "rewards" -> Intent(activity, RewardsActivity::class.java)
        "subscriptions" -> Intent(activity, ListSubscriptionsActivity::class.java)
        "voucher_redeem" -> Intent(activity, VoucherRedeemActivity::class.java)
        "settings" -> Intent(activity, SettingsActivity::class.java)
        "login" -> Intent(activity, AuthenticationActivity::class.java)
        "manage_cards" -> Intent(activity, ManageCardsActivity::class.java)
        "acknowledgments" -> Intent(activity, AcknowledgementsActivity::class.java)
        "more_menu", "maps_menu" -> Intent(activity, MenuActivity::class.java)
            .putExtra("is_map_type_menu", item.action?.screen == "maps_menu")
            .putExtra(Intent.EXTRA_TITLE, item.title)
        null -> item.action?.menuGroups?.let {
            Intent(activity, MenuActivity::class.java).putExtra("EXTRA_KEY_ACTION", item.action).putExtra(Intent.EXTRA_TITLE, item.title)
        }
        "account_management", "change_password", "manage_pin" ->
            Intent(activity, AuthenticationActivity::class.java).putExtra("screen", item.action?.screen)
        else -> null
    }?.putExtra("title", item.title)
}
