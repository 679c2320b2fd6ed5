/*
 * Holds the autoload state of a wallet or a fare medium and talks to two sets of use cases: the
 * wallet ones when load was given a wallet, else the fare-medium ones. load must come first. It
 * stores the ids that save and delete use later, fetches the configuration in a coroutine, and
 * only then fetches the rule through an Rx Single. Results reach the fragment through LiveData:
 * display state, configuration, rule, one-shot messages and errors. Rx subscriptions are gathered
 * in one CompositeSubscription that is cleared with the view model.
 */
package co.tallato.autoload

import androidx.lifecycle.MutableLiveData

import co.tallato.base.BaseViewModel
import co.tallato.base.Event
import co.tallato.domain.interactor.UseCase
import co.tallato.domain.interactor.autoload.AutoLoadConfigurationUseCase
import co.tallato.domain.interactor.autoload.DeleteAutoloadUseCase
import co.tallato.domain.interactor.autoload.GetAutoloadUseCase
import co.tallato.domain.interactor.autoload.PostAutoloadRequestValues
import co.tallato.domain.interactor.autoload.SaveAutoloadUseCase
import co.tallato.domain.interactor.autoload.UpdateAutoloadUseCase
import co.tallato.domain.interactor.payments.DeleteAutoLoadForWalletUseCase
import co.tallato.domain.interactor.payments.GetAutoLoadForWalletUseCase
import co.tallato.domain.interactor.payments.SetAutoLoadForWalletUseCase
import co.tallato.domain.interactor.payments.UpdateAutoLoadForWalletUseCase
import co.tallato.domain.model.autoload.Autoload
import co.tallato.domain.model.common.BMError
import co.tallato.domain.model.common.Display
import co.tallato.domain.model.common.LoadConfig
import co.tallato.domain.model.common.Result
import co.tallato.domain.model.payments.CreateWalletAutoload
import co.tallato.sdk.Helpers.PaymentMethod
import co.tallato.sdk.model.payment_methods.BraintreePaypalPaymentMethod
import co.tallato.sdk.model.payment_methods.Card
import co.tallato.sdk.model.payment_methods.Wallet
import co.tallato.sdk.post_body.Payment

import java.util.UUID

import javax.inject.Inject

import kotlinx.coroutines.launch

import org.octa.tallato.R

import rx.SingleSubscriber
import rx.subscriptions.CompositeSubscription

/**
 * The autoload of one wallet or one fare medium: the amounts and thresholds the server offers, the
 * rule in force (none: null) and setting, changing or removing it. Amounts are in cents.
 */
class AutoloadViewModel @Inject constructor(
    private val getAutoloadUseCase: GetAutoloadUseCase,
    private val saveAutoloadUseCase: SaveAutoloadUseCase,
    private val updateAutoloadUseCase: UpdateAutoloadUseCase,
    private val deleteAutoloadUseCase: DeleteAutoloadUseCase,
    private val getAutoLoadForWalletUseCase: GetAutoLoadForWalletUseCase,
    private val setAutoLoadForWalletUseCase: SetAutoLoadForWalletUseCase,
    private val updateAutoLoadForWalletUseCase: UpdateAutoLoadForWalletUseCase,
    private val deleteAutoLoadForWalletUseCase: DeleteAutoLoadForWalletUseCase,
    private val autoLoadConfigurationUseCase: AutoLoadConfigurationUseCase
) : BaseViewModel() {

    /**
     * Loading while a request runs, then content, or the full-screen error when a load fails.
     */
    val displayLiveData = MutableLiveData<Display>()
    val configLiveData = MutableLiveData<LoadConfig>()
    /**
     * Null when no rule exists. save reads it to choose between creating a rule and updating one.
     */
    val autoloadLiveData = MutableLiveData<Autoload?>()
    /** What to tell the rider once a change is made (a string resource). */
    val messageLiveData = MutableLiveData<Event<Int>>()

    /**
     * Set by load. A non-null walletUuid sends loadAutoload, save and delete to the wallet use
     * cases.
     */
    private var fareMediaId: String? = null
    private var walletUuid: String? = null
    private val subscriptions = CompositeSubscription()

    /** Loads the configuration, then the autoload of the wallet if one is given, else of the fare medium. */
    fun load(fareMediaId: String?, wallet: Wallet?) {
        this.fareMediaId = fareMediaId
        walletUuid = wallet?.uuid
        displayLiveData.value = Display.EmptyState.Loading(R.drawable.ic_autoload, R.string.loading)
        uiScope.launch {
            // A Loading result is ignored and the screen stays on loading. A success with no data
            // falls back to a default LoadConfig.
            when (val config = autoLoadConfigurationUseCase(UseCase.EmptyRequestValues())) {
                is Result.Success -> {
                    configLiveData.value = config.data ?: LoadConfig()
                    // The rule is fetched only after the configuration arrives, so the fragment
                    // has its buttons before it preselects. If the configuration fails, the rule
                    // is never requested.
                    loadAutoload()
                }
                is Result.Failure -> showError(config.bmError)
                is Result.Loading -> Unit
            }
        }
    }

    private fun loadAutoload() {
        val shown: (Autoload?) -> Unit = {
            autoloadLiveData.value = it
            displayLiveData.value = Display.EmptyState.ShowContent()
        }
        // Uses the wallet uuid when there is one, else the fare medium id, which may itself be
        // null.
        subscriptions.add(walletUuid?.let { getAutoLoadForWalletUseCase.singleExecute(it, subscriber(shown)) }
            ?: getAutoloadUseCase.singleExecute(fareMediaId, subscriber(shown)))
    }

    /** Sets the rule (or changes the one in force): load [amount] when the balance falls below [threshold]. */
    fun save(amount: Int, threshold: Int, paymentMethod: PaymentMethod) {
        // The method's id is a card's uuid or a PayPal token; any other type gives a null id.
        val payments = listOf(Payment(paymentMethod.id(), amount))
        // The choice between update and create follows the rule currently shown. After delete sets
        // it to null, the next save creates a new rule.
        val update = autoloadLiveData.value != null
        val saved: (Autoload?) -> Unit = {
            autoloadLiveData.value = it
            displayLiveData.value = Display.EmptyState.ShowContent()
            messageLiveData.value = Event(R.string.autoload_saved)
        }
        displayLiveData.value = Display.EmptyState.Loading(R.drawable.ic_autoload, R.string.autoload_saving)
        // A local copy, so the null check holds for the body built below.
        val walletUuid = walletUuid
        subscriptions.add(if (walletUuid != null) {
            val body = CreateWalletAutoload(walletUuid, amount, threshold, payments)
            if (update) updateAutoLoadForWalletUseCase.singleExecute(body, subscriber(saved, keepContent = true))
            else setAutoLoadForWalletUseCase.singleExecute(body, subscriber(saved, keepContent = true))
        } else {
            // No trace of the device's location is sent; the autoload stays on the server.
            val values = PostAutoloadRequestValues(payments, fareMediaId, UUID.randomUUID().toString(), 0.0, 0.0, 1, amount, threshold)
            // A new random UUID is generated on every call.
            if (update) updateAutoloadUseCase.singleExecute(values, subscriber(saved, keepContent = true))
            else saveAutoloadUseCase.singleExecute(values, subscriber(saved, keepContent = true))
        })
    }

    /** Removes the rule in force. */
    fun delete() {
        // The delete result's value is ignored; the rule is simply cleared.
        val deleted: (Any?) -> Unit = {
            autoloadLiveData.value = null
            displayLiveData.value = Display.EmptyState.ShowContent()
            messageLiveData.value = Event(R.string.autoload_deleted)
        }
        displayLiveData.value = Display.EmptyState.Loading(R.drawable.ic_autoload, R.string.autoload_deleting)
        // Picks wallet or fare medium the same way loadAutoload does.
        subscriptions.add(walletUuid?.let { deleteAutoLoadForWalletUseCase.singleExecute(it, subscriber(deleted, keepContent = true)) }
            ?: deleteAutoloadUseCase.singleExecute(fareMediaId, subscriber(deleted, keepContent = true)))
    }

    private fun PaymentMethod.id(): String? = when (this) {
        is Card -> uuid
        is BraintreePaypalPaymentMethod -> token
        else -> null
    }

    /** A failed change leaves the screen as it was (with what the rider chose) and only says why. */
    private fun <T> subscriber(onSuccess: (T?) -> Unit, keepContent: Boolean = false) = object : SingleSubscriber<T>() {
        override fun onSuccess(value: T) = onSuccess(value)
        // Any Throwable is wrapped into a single BMError for errorLiveData.
        override fun onError(error: Throwable) = showError(listOf(BMError.fromThrowable(error)), keepContent)
    }

    private fun showError(errors: List<BMError>, keepContent: Boolean = false) {
        displayLiveData.value = if (keepContent) Display.EmptyState.ShowContent()
        else Display.EmptyState.Error(R.drawable.error_material, R.string.popup_error, R.string.something_went_wrong)
        // Only the first error is forwarded. An empty list changes just the display.
        errors.firstOrNull()?.let { errorLiveData.value = it }
    }

    override fun onCleared() {
        super.onCleared()
        // Unsubscribes pending Singles so their callbacks no longer touch the LiveData. super
        // cancels uiScope.
        subscriptions.clear()
    }
}
