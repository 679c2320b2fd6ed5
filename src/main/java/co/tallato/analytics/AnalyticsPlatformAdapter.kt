/*
 * Sends each named analytics event to the platforms picked by the configuration's build
 * identifiers. The platform list is built and initialized once, when this singleton is
 * constructed, and the configuration is read at that moment. Every public method only forwards to
 * log with a fixed event name and its keyed values, in the order they are declared. Null values
 * are passed through as they are, and each platform decides what to do with them; with no
 * platforms, events go nowhere.
 */
package co.tallato.analytics

import android.content.Context
import co.tallato.helpers.ConfHelper
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The app's analytics facade: each event the screens report goes, with its values, to every
 * analytics platform the configuration's build identifiers name (AnalyticsPlatformsFactory).
 */
@Singleton
class AnalyticsPlatformAdapter @Inject constructor(context: Context, confHelper: ConfHelper) {

    /**
     * onEach initializes each platform with the context and returns the same list, so the field
     * holds only initialized platforms; a platform the configuration names later is never picked
     * up by this instance.
     */
    private val analyticsPlatforms: List<AnalyticsPlatform> =
        AnalyticsPlatformsFactory.getAnalyticsPlatforms(confHelper.conf.clients.customerMobile.buildIdentifiers)
            .onEach { it.initialize(context) }

    /**
     * Each pair becomes a key of the map, and with a repeated key the last pair wins; an event
     * with no pairs sends an empty map, e.g. signInScreenDisplayed sends
     * "sign_in_screen_displayed" with {}.
     */
    private fun log(event: String, vararg params: Pair<String, Any?>) {
        // The map is rebuilt for every platform, and the platforms are called in list order on the
        // calling thread.
        analyticsPlatforms.forEach { it.logEvent(event, mapOf(*params)) }
    }

    /**
     * fontScale is sent as a Double and the voice state as an Int; for example,
     * accessibilityState(1, 1.3, "en") sends {voice_accessibility_state=1, font_scale=1.3,
     * language=en}.
     */
    fun accessibilityState(voiceAccessibilityState: Int, fontScale: Double, language: String) = log("accessibility_state", "voice_accessibility_state" to voiceAccessibilityState, "font_scale" to fontScale, "language" to language)

    // Sign-in, sign-up and the account
    fun signInScreenDisplayed() = log("sign_in_screen_displayed")
    /**
     * source, type and error_message may be null and are still put in the map; only result is
     * always present.
     */
    fun signIn(source: String?, type: String?, result: String, errorMessage: String?) = log("sign_in", "source" to source, "type" to type, "result" to result, "error_message" to errorMessage)
    fun signUpScreenDisplayed() = log("sign_up_screen_displayed")
    /**
     * app_launch_time and process_seconds pass through as Long values unchanged; status is
     * required, while detail may be null.
     */
    fun signUp(appLaunchTime: Long, processSeconds: Long, status: String, detail: String?) = log("sign_up", "app_launch_time" to appLaunchTime, "process_seconds" to processSeconds, "status" to status, "detail" to detail)
    fun signOut(count: Int) = log("sign_out", "count" to count)
    /**
     * captchaDisplayed and captchaVerification share the location and captcha_type keys but report
     * their state under different keys, solving_status and status.
     */
    fun captchaDisplayed(location: String, captchaType: String, solvingStatus: String, errorCode: String?) = log("captcha_displayed", "location" to location, "captcha_type" to captchaType, "solving_status" to solvingStatus, "error_code" to errorCode)
    fun captchaVerification(location: String, captchaType: String, status: String, errorCode: String?) = log("captcha_verification", "location" to location, "captcha_type" to captchaType, "status" to status, "error_code" to errorCode)
    fun profileLoadingCompleted(status: String, detail: String?) = log("profile_loading_completed", "status" to status, "detail" to detail)
    fun profileUpdated(status: String, detail: String?) = log("profile_updated", "status" to status, "detail" to detail)
    fun passwordChanged(status: String, detail: String?) = log("password_changed", "status" to status, "detail" to detail)
    fun forgotPassword(status: String, detail: String?) = log("forgot_password", "status" to status, "detail" to detail)

    // Tickets
    fun useTicketsScreenDisplayed() = log("use_tickets_screen_displayed")
    fun useScreenDisplayed() = log("use_screen_displayed")
    /**
     * Example: cloudPassesLoaded("active", 2, 0, "success", null) sends cloud_passes_loaded with
     * tab=active, count=2, refresh=0, status=success, detail=null; devicePassesLoaded sends the
     * same keys under its own event name.
     */
    fun cloudPassesLoaded(tab: String, count: Int, refresh: Int, status: String, detail: String?) = log("cloud_passes_loaded", "tab" to tab, "count" to count, "refresh" to refresh, "status" to status, "detail" to detail)
    fun devicePassesLoaded(tab: String, count: Int, refresh: Int, status: String, detail: String?) = log("device_passes_loaded", "tab" to tab, "count" to count, "refresh" to refresh, "status" to status, "detail" to detail)
    fun tutorialButtonPressed(button: String) = log("tutorial_button_pressed", "button" to button)
    /**
     * product_uuid may be null; fragment_type must not be.
     */
    fun featureViewTicketDetails(fragmentType: String, productUuid: String?) = log("feature_view_ticket_details", "fragment_type" to fragmentType, "product_uuid" to productUuid)
    fun featureResendReceipt(tab: String, orderUuid: String?, status: String, detail: String?) = log("feature_resend_receipt", "tab" to tab, "order_uuid" to orderUuid, "status" to status, "detail" to detail)
    fun featureSendTicket(passUuid: String?, passName: String?, status: String, detail: String?) = log("feature_send_ticket", "pass_uuid" to passUuid, "pass_name" to passName, "status" to status, "detail" to detail)
    /**
     * The two flags are Booleans; a platform may store them as numbers, as the Firebase adapter
     * does with 1 and 0.
     */
    fun passesActivated(source: Int, count: Int, lockedPassSelected: Boolean, enableeSelected: Boolean, status: String, detail: String?) = log("passes_activated", "source" to source, "count" to count, "locked_pass_selected" to lockedPassSelected, "enablee_selected" to enableeSelected, "status" to status, "detail" to detail)

    // Cards
    fun fareMediumsLoaded(status: String, detail: String?) = log("fare_mediums_loaded", "status" to status, "detail" to detail)
    /**
     * Unlike the other loaded events, status here may be null too.
     */
    fun availablePassesLoaded(status: String?, detail: String?) = log("available_passes_loaded", "status" to status, "detail" to detail)
    fun blockUnblockCardScreenDisplayed() = log("block_unblock_card_screen_displayed")
    fun createVirtualCardScreenDisplayed() = log("create_virtual_card_screen_displayed")
    fun createVirtualCard(fareMediaId: String?, nickname: String?, status: String, detail: String?) = log("create_virtual_card", "fare_media_id" to fareMediaId, "nickname" to nickname, "status" to status, "detail" to detail)
    fun existingCardLinked(status: String, detail: String?) = log("existing_card_linked", "status" to status, "detail" to detail)
    fun fareMediumsToAttachPassesDisplayed() = log("fare_mediums_to_attach_passes_displayed")
    fun unAttachedPassScreenDisplayed() = log("un_attached_pass_screen_displayed")
    fun transferVirtualCard(status: String, detail: String?) = log("transfer_virtual_card", "status" to status, "detail" to detail)
    fun cardHistoryScreenLoaded(status: String, detail: String?) = log("card_history_screen_loaded", "status" to status, "detail" to detail)
    fun fareCappingLoaded(status: String, detail: String?) = log("fare_capping_loaded", "status" to status, "detail" to detail)

    // Store and cart
    fun viewStoreSelected() = log("view_store_selected")
    /**
     * All three filter values are nullable, so a filter with no name still logs an event.
     */
    fun filterApplied(name: String?, uuid: String?, value: String?) = log("filter_applied", "name" to name, "uuid" to uuid, "value" to value)
    fun clearFilter() = log("clear_filter")
    fun filterLoadingCompleted(status: String, detail: String?) = log("filter_loading_completed", "status" to status, "detail" to detail)
    /**
     * quantity is an Int and price a String, both sent as given, so no currency formatting or
     * arithmetic happens here; expressCheckout adds checkout_method to the same four keys.
     */
    fun addToCart(name: String?, uuid: String?, quantity: Int, price: String?) = log("add_to_cart", "name" to name, "uuid" to uuid, "quantity" to quantity, "price" to price)
    fun expressCheckout(name: String?, uuid: String?, quantity: Int, price: String?, checkoutMethod: String) = log("express_checkout", "name" to name, "uuid" to uuid, "quantity" to quantity, "price" to price, "checkout_method" to checkoutMethod)
    fun cartScreenDisplayed(source: String?) = log("cart_screen_displayed", "source" to source)
    fun itemRemoved(name: String?, uuid: String?, quantity: Int, price: String?) = log("item_removed", "name" to name, "uuid" to uuid, "quantity" to quantity, "price" to price)

    // Payments, vouchers and orders
    fun paymentMethodsLoaded(count: Int, refresh: Int, status: String, detail: String?) = log("payment_methods_loaded", "count" to count, "refresh" to refresh, "status" to status, "detail" to detail)
    /**
     * type and status may both be null here, unlike paymentMethodAdded, whose type, provider and
     * status are required.
     */
    fun paymentMethodRemoved(type: String?, status: String?, detail: String?) = log("payment_method_removed", "type" to type, "status" to status, "detail" to detail)
    fun addPaymentSelected(type: String) = log("add_payment_selected", "type" to type)
    fun paymentMethodAdded(type: String, provider: String, status: String, detail: String?) = log("payment_method_added", "type" to type, "provider" to provider, "status" to status, "detail" to detail)
    fun voucherCodeScreenDisplayed() = log("voucher_code_screen_displayed")
    fun voucherCodeApplied(status: String, detail: String?) = log("voucher_code_applied", "status" to status, "detail" to detail)
    /**
     * next is an Int passed straight through alongside status and detail.
     */
    fun purchaseHistoryScreenDisplayed(next: Int, status: String, detail: String?) = log("purchase_history_screen_displayed", "next" to next, "status" to status, "detail" to detail)
    fun receiptScreenDisplayed() = log("receipt_screen_displayed")

    // Menus, settings, notifications and web pages
    fun moreInfoScreenDisplayed() = log("more_info_screen_displayed")
    fun settingsScreenDisplayed() = log("settings_screen_displayed")
    fun notificationScreenDisplayed() = log("notification_screen_displayed")
    /**
     * Both notification events carry the same title and sender_uuid keys, either of which may be
     * null.
     */
    fun notificationDetailsScreenDisplayed(title: String?, senderUuid: String?) = log("notification_details_screen_displayed", "title" to title, "sender_uuid" to senderUuid)
    fun notificationMoreInfoSelected(title: String?, senderUuid: String?) = log("notification_more_info_selected", "title" to title, "sender_uuid" to senderUuid)
    fun notificationSettingsLoaded(status: String, detail: String?) = log("notification_settings_loaded", "status" to status, "detail" to detail)
    /**
     * title is required, so every web page event carries one.
     */
    fun webViewPageDisplayed(title: String) = log("web_view_page_displayed", "title" to title)
}
