/*
 * Declares the contract between the payment methods presenter and its screen: View lists what the
 * presenter may ask the screen to show, and Presenter lists what the screen may ask of it. Both
 * extend the MVP base interfaces, so the view is attached and detached through MvpPresenter's
 * attachView and detachView.
 */
package co.tallato.payment_methods

import android.app.Activity

import co.tallato.mvp.MvpPresenter
import co.tallato.mvp.MvpView
import co.tallato.sdk.Helpers.PaymentMethod
import co.tallato.sdk.model.common.Data
import co.tallato.sdk.model.payment_methods.BraintreePaypalPaymentMethod
import co.tallato.sdk.model.payment_methods.Card
import co.tallato.sdk.model.payment_methods.OtherPaymentsHeader

/**
 * The payment methods screen's contract: PaymentsFragment is its view.
 */
interface Payments {

    interface View : MvpView {
        fun closeSession()
        fun logPaymentMethodRemovedAnalyticsEvent(paymentType: String, status: String, error: String)
        /**
         * JvmSuppressWildcards keeps the Java signature as List<PaymentMethod> instead of List<?
         * extends PaymentMethod>.
         */
        fun refreshPaymentList(paymentMethodsList: List<@JvmSuppressWildcards PaymentMethod>)
        /**
         * The presenter calls this after every delete, after each mode switch and after a default
         * is saved.
         */
        fun requestRestart()
        fun setAcceptedPaymentMethods(acceptedPayments: ArrayList<String>)
        /** The rider's methods; [header], when given, goes at [index] of the sorted list. */
        fun setCards(paymentMethod: Data, header: OtherPaymentsHeader?, index: Int)
        fun setChangePaymentMethodButtonLabel(resId: Int)
        fun setGooglePayReady(googlePayReady: Boolean)
        fun setNormalModePaymentMode()
        fun setSelectDefaultPaymentMode()
        fun showAppUpdateDialog(message: String)
        fun showDefaultError(description: String)
        fun showDefaultPaymentMethodNotAvailable()
        /**
         * showHeader tells whether a default exists; showChangeDefaultButton is true when there is
         * more than one method or when none is default.
         */
        fun showDefaultPaymentViews(showHeader: Boolean, showChangeDefaultButton: Boolean)
        fun showDeviceLostOrStolenError()
        fun showDeviceTimeError()
        fun showFloatingActionButton()
        /**
         * Used when the error has no message; the overload below shows the server's description
         * instead.
         */
        fun showLoadingPaymentMethodsErrorDialog()
        fun showLoadingPaymentMethodsErrorDialog(description: String)
        fun showDeletingPaymentMethodsErrorDialog()
        fun showSessionExpiredError(description: String)
    }

    interface Presenter : MvpPresenter<View> {
        fun loadPayments(organizationUuid: String?, autoLoad: Boolean, reloadingWallet: Boolean)
        fun loadAcceptedPaymentMethod(organizationUuid: String?)
        fun deletePayments(card: Card)
        fun deletePayPalAccount(paypal: BraintreePaypalPaymentMethod)
        /** Switches between choosing the default method and the normal list. */
        fun onChangeDefaultPaymentButtonClick()
        /**
         * paymentMethods is the list the choice was made from; the presenter saves only the chosen
         * method's id.
         */
        fun onDefaultPaymentSelectionChange(paymentMethod: PaymentMethod, paymentMethods: List<PaymentMethod>)
        fun createGoolglePayClient(activity: Activity)
        /**
         * Gives no return value; the answer comes back through setGooglePayReady.
         */
        fun isGoolePayReady()
    }
}
