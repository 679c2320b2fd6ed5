/*
 * Loads the rider's payment methods and turns the result into view calls, deletes cards and PayPal
 * accounts, switches between the normal list and choosing the default, and saves the chosen
 * default. All fields marked @Inject are filled in init, before any other method can run. Loading
 * and deleting use RxJava SingleSubscriber callbacks, the accepted kinds use a coroutine on
 * MainScope, and saving the default uses an observable with rxUtils schedulers. selectingDefault
 * is the only mode state: showMode changes it, and each change is followed by view.requestRestart.
 * Every view call goes through view?., so nothing is shown while view is null.
 */
package co.tallato.payment_methods

import android.app.Activity

import co.tallato.CustomerMobileApp
import co.tallato.domain.interactor.payments.DeletePayPalAccountUseCase
import co.tallato.domain.interactor.payments.DeletePaymentMethodUseCase
import co.tallato.domain.interactor.payments.GetPaymentMethodsUseCase
import co.tallato.domain.interactor.payments.GetPaymentMethodsUseCaseValue
import co.tallato.domain.model.common.BMError
import co.tallato.domain.repository.PaymentsRepository
import co.tallato.helpers.RxUtils
import co.tallato.mvp.MvpBasePresenter
import co.tallato.sdk.Helpers.PaymentMethod
import co.tallato.sdk.model.common.Data
import co.tallato.sdk.model.payment_methods.AbstractPaymentMethod
import co.tallato.sdk.model.payment_methods.BraintreePaypalPaymentMethod
import co.tallato.sdk.model.payment_methods.Card
import co.tallato.sdk.model.payment_methods.PaymentMethods
import co.tallato.sdk.model.payment_methods.Wallet
import co.tallato.sdk.post_body.PutDefaultPaymentMethod
import co.tallato.shopping_cart.GooglePayUtil

import com.google.gson.Gson

import javax.inject.Inject

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import org.octa.tallato.R

import rx.SingleSubscriber

/**
 * Reads, deletes and sets the default of the rider's payment methods through the payments use
 * cases and repository, and tells its view (PaymentsFragment). It injects itself.
 */
class PaymentMethodsPresenter : MvpBasePresenter<Payments.View>(), Payments.Presenter {

    @Inject
    lateinit var getPaymentMethodsUseCase: GetPaymentMethodsUseCase

    @Inject
    lateinit var deletePaymentMethodUseCase: DeletePaymentMethodUseCase

    @Inject
    lateinit var deletePayPalAccountUseCase: DeletePayPalAccountUseCase

    @Inject
    lateinit var paymentsRepository: PaymentsRepository

    @Inject
    lateinit var rxUtils: RxUtils

    @Inject
    lateinit var gson: Gson

    @Inject
    lateinit var googlePayUtil: GooglePayUtil

    /**
     * MainScope dispatches on the main thread, so the view calls made in loadAcceptedPaymentMethod
     * run on it.
     */
    private val scope = MainScope()

    /** Whether the list is open for choosing the default method. */
    private var selectingDefault = false

    init {
        // Injection here runs before any method body; reading a lateinit field that was not
        // injected throws UninitializedPropertyAccessException.
        CustomerMobileApp.component.inject(this)
    }

    override fun loadPayments(organizationUuid: String?, autoLoad: Boolean, reloadingWallet: Boolean) {
        getPaymentMethodsUseCase.singleExecute(GetPaymentMethodsUseCaseValue(organizationUuid), object : SingleSubscriber<PaymentMethods>() {
            override fun onSuccess(paymentMethods: PaymentMethods?) {
                // The server's answer read as the SDK's Data, which has a field for every kind.
                val data = gson.fromJson(gson.toJson(paymentMethods ?: PaymentMethods()), Data::class.java)
                view?.setCards(data, null, 0)
                view?.showFloatingActionButton()
                // Default-method views are shown only on a load the user started; an autoLoad or a
                // wallet reload skips them.
                if (!autoLoad && !reloadingWallet) showDefaultPaymentViews(data)
            }

            override fun onError(error: Throwable) {
                onLoadError(BMError.fromThrowable(error))
            }
        })
    }

    private fun showDefaultPaymentViews(data: Data) {
        // Cards, PayPal accounts and stored wallets together; a null storedWallets adds nothing.
        val methods: List<PaymentMethod> = data.cards + data.paypalList + (data.storedWallets?.wallets ?: emptyList())
        // With no methods at all, no default-method view is touched.
        if (methods.isEmpty()) return
        // Example: three methods, one of them default, give showDefaultPaymentViews(true, true); a
        // single default method gives (true, false). No default at all gives (false, true) plus
        // the not-available message, so the rider can pick one.
        if (methods.any { (it as AbstractPaymentMethod).default == true }) {
            view?.showDefaultPaymentViews(true, methods.size > 1)
        } else {
            view?.showDefaultPaymentViews(false, true)
            view?.showDefaultPaymentMethodNotAvailable()
        }
    }

    private fun onLoadError(error: BMError) {
        // Known codes get their own view; any other code shows the generic loading error, with the
        // server's message when it is not empty.
        when (error.code) {
            DEVICE_LOST_OR_STOLEN -> view?.showDeviceLostOrStolenError()
            DEVICE_TIME -> view?.showDeviceTimeError()
            SESSION_EXPIRED -> view?.showSessionExpiredError(error.message.orEmpty())
            APP_UPDATE -> view?.showAppUpdateDialog(error.message.orEmpty())
            else -> if (error.message.isNullOrEmpty()) view?.showLoadingPaymentMethodsErrorDialog()
                else view?.showLoadingPaymentMethodsErrorDialog(error.message!!)
        }
    }

    override fun loadAcceptedPaymentMethod(organizationUuid: String?) {
        scope.launch {
            try {
                // A null data or a null list becomes an empty list, so the view is always told
                // something.
                val accepted = paymentsRepository.getAcceptedPaymentMethods(organizationUuid).data?.acceptedPayments
                view?.setAcceptedPaymentMethods(ArrayList(accepted.orEmpty()))
            } catch (e: Exception) {
                // Without the accepted kinds only cards can be added.
                view?.setAcceptedPaymentMethods(arrayListOf())
            }
        }
    }

    override fun deletePayments(card: Card) {
        // A null uuid is sent as an empty string; the removal result is handled by
        // RemovalSubscriber tagged "card".
        deletePaymentMethodUseCase.singleExecute(card.uuid.orEmpty(), RemovalSubscriber("card"))
    }

    override fun deletePayPalAccount(paypal: BraintreePaypalPaymentMethod) {
        // PayPal accounts are removed by token rather than uuid; a null token is sent as an empty
        // string.
        deletePayPalAccountUseCase.singleExecute(paypal.token.orEmpty(), RemovalSubscriber("paypal"))
    }

    /** Reloads the list once a method is removed; a failure is shown over the list. */
    private inner class RemovalSubscriber<T>(private val paymentType: String) : SingleSubscriber<T>() {
        override fun onSuccess(value: T) {
            view?.logPaymentMethodRemovedAnalyticsEvent(paymentType, "success", "")
            view?.requestRestart()
        }

        override fun onError(error: Throwable) {
            val bmError = BMError.fromThrowable(error)
            // The event carries the paymentType given by the caller, "card" or "paypal", the
            // outcome and the error's message.
            view?.logPaymentMethodRemovedAnalyticsEvent(paymentType, "failure", bmError.message.orEmpty())
            view?.requestRestart()
            view?.showDefaultError(bmError.message.orEmpty())
        }
    }

    override fun onChangeDefaultPaymentButtonClick() {
        // Toggles the mode: the first click enters default selection with a cancel label, the next
        // returns to the normal list.
        showMode(!selectingDefault)
        view?.requestRestart()
    }

    private fun showMode(selectDefault: Boolean) {
        selectingDefault = selectDefault
        if (selectDefault) {
            view?.setSelectDefaultPaymentMode()
            view?.setChangePaymentMethodButtonLabel(R.string.popup_cancel)
        } else {
            view?.setNormalModePaymentMode()
            view?.setChangePaymentMethodButtonLabel(R.string.payment_change_default_method)
        }
    }

    override fun onDefaultPaymentSelectionChange(paymentMethod: PaymentMethod, paymentMethods: List<PaymentMethod>) {
        // The server identifies cards and wallets by uuid and PayPal accounts by token; any other
        // kind, or a null id, returns without a request.
        val id = when (paymentMethod) {
            is Card -> paymentMethod.uuid
            is Wallet -> paymentMethod.uuid
            is BraintreePaypalPaymentMethod -> paymentMethod.token
            else -> null
        } ?: return
        // On success the list returns to normal mode and is restarted; on failure the mode stays
        // as it is, so the rider can choose again.
        paymentsRepository.saveDefaultPaymentMethod(PutDefaultPaymentMethod(id))
            .compose(rxUtils.applySchedulers())
            .subscribe({
                showMode(false)
                view?.requestRestart()
            }, { view?.showDefaultError(BMError.fromThrowable(it).message.orEmpty()) })
    }

    override fun createGoolglePayClient(activity: Activity) {
        googlePayUtil.makePaymentClient(activity)
    }

    override fun isGoolePayReady() {
        // The view hears true only when the task succeeded and its result is true; a failed task
        // reports false.
        googlePayUtil.googlePayReadyTask.addOnCompleteListener { task ->
            view?.setGooglePayReady(task.isSuccessful && task.result == true)
        }
    }

    /**
     * Server error codes that onLoadError maps to their own views.
     */
    companion object {
        private const val DEVICE_TIME = 122
        private const val APP_UPDATE = 10000
        private const val DEVICE_LOST_OR_STOLEN = 50011
        private const val SESSION_EXPIRED = 50020
    }
}
