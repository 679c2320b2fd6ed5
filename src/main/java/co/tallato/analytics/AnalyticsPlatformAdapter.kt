package co.tallato.analytics

import javax.inject.Inject

/**
 * Stand-in for the app's analytics facade: the analytics services it reported to are not part of
 * this build, so it takes the events the screens report and records nothing.
 */
@Suppress("UNUSED_PARAMETER")
class AnalyticsPlatformAdapter @Inject constructor() {

    fun accessibilityState(voiceAccessibilityState: Int, fontScale: Double, language: String) {}

    // Sign-in, sign-up and the account
    fun signInScreenDisplayed() {}
    fun signIn(source: String?, type: String?, result: String, errorMessage: String?) {}
    fun signUpScreenDisplayed() {}
    fun signUp(appLaunchTime: Long, processSeconds: Long, status: String, detail: String?) {}
    fun signOut(count: Int) {}
    fun captchaDisplayed(location: String, captchaType: String, solvingStatus: String, errorCode: String?) {}
    fun captchaVerification(location: String, captchaType: String, status: String, errorCode: String?) {}
    fun profileLoadingCompleted(status: String, detail: String?) {}
    fun profileUpdated(status: String, detail: String?) {}
    fun passwordChanged(status: String, detail: String?) {}
    fun forgotPassword(status: String, detail: String?) {}

    // Tickets
    fun useTicketsScreenDisplayed() {}
    fun useScreenDisplayed() {}
    fun cloudPassesLoaded(tab: String, count: Int, refresh: Int, status: String, detail: String?) {}
    fun devicePassesLoaded(tab: String, count: Int, refresh: Int, status: String, detail: String?) {}
    fun tutorialButtonPressed(button: String) {}
    fun featureViewTicketDetails(fragmentType: String, productUuid: String?) {}
    fun featureResendReceipt(tab: String, orderUuid: String?, status: String, detail: String?) {}
    fun featureSendTicket(passUuid: String?, passName: String?, status: String, detail: String?) {}
    fun passesActivated(source: Int, count: Int, lockedPassSelected: Boolean, enableeSelected: Boolean, status: String, detail: String?) {}

    // Cards
    fun fareMediumsLoaded(status: String, detail: String?) {}
    fun availablePassesLoaded(status: String?, detail: String?) {}
    fun blockUnblockCardScreenDisplayed() {}
    fun createVirtualCardScreenDisplayed() {}
    fun createVirtualCard(fareMediaId: String?, nickname: String?, status: String, detail: String?) {}
    fun existingCardLinked(status: String, detail: String?) {}
    fun fareMediumsToAttachPassesDisplayed() {}
    fun unAttachedPassScreenDisplayed() {}
    fun transferVirtualCard(status: String, detail: String?) {}
    fun cardHistoryScreenLoaded(status: String, detail: String?) {}
    fun fareCappingLoaded(status: String, detail: String?) {}

    // Store and cart
    fun viewStoreSelected() {}
    fun filterApplied(name: String?, uuid: String?, value: String?) {}
    fun clearFilter() {}
    fun filterLoadingCompleted(status: String, detail: String?) {}
    fun addToCart(name: String?, uuid: String?, quantity: Int, price: String?) {}
    fun expressCheckout(name: String?, uuid: String?, quantity: Int, price: String?, checkoutMethod: String) {}
    fun cartScreenDisplayed(source: String?) {}
    fun itemRemoved(name: String?, uuid: String?, quantity: Int, price: String?) {}

    // Payments, vouchers and orders
    fun paymentMethodsLoaded(count: Int, refresh: Int, status: String, detail: String?) {}
    fun paymentMethodRemoved(type: String?, status: String?, detail: String?) {}
    fun addPaymentSelected(type: String) {}
    fun paymentMethodAdded(type: String, provider: String, status: String, detail: String?) {}
    fun voucherCodeScreenDisplayed() {}
    fun voucherCodeApplied(status: String, detail: String?) {}
    fun purchaseHistoryScreenDisplayed(next: Int, status: String, detail: String?) {}
    fun receiptScreenDisplayed() {}

    // Menus, settings, notifications and web pages
    fun moreInfoScreenDisplayed() {}
    fun settingsScreenDisplayed() {}
    fun notificationScreenDisplayed() {}
    fun notificationDetailsScreenDisplayed(title: String?, senderUuid: String?) {}
    fun notificationMoreInfoSelected(title: String?, senderUuid: String?) {}
    fun notificationSettingsLoaded(status: String, detail: String?) {}
    fun webViewPageDisplayed(title: String) {}
}
