package co.tallato.addPaymentMethods

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import co.tallato.domain.interactor.payments.AddPayPalAccountUseCase
import co.tallato.domain.interactor.product.order.paypal.GetPayPalTokenUseCase
import co.tallato.domain.model.common.Data
import co.tallato.domain.model.common.Result

import com.google.gson.JsonObject

import javax.inject.Inject

import rx.SingleSubscriber

/**
 * Adding a PayPal account: the PayPal client's token from the server, then the nonce the PayPal
 * flow gives back, sent to the server to save the account.
 */
class AddPaymentMethodsViewModel @Inject constructor(
    private val getPayPalTokenUseCase: GetPayPalTokenUseCase,
    private val addPayPalAccountUseCase: AddPayPalAccountUseCase
) : ViewModel() {

    private val clientToken = MediatorLiveData<String?>()
    private val nonceSent = MutableLiveData<Boolean>()

    /** The PayPal client's token; null when the server gave none. */
    val payPalClientToken: LiveData<String?>
        get() = clientToken

    /** Asks the server for the PayPal client's token (payPalClientToken). */
    fun getPayPalTokenLiveData() {
        val source = getPayPalTokenUseCase.getLiveData()
        clientToken.addSource(source) { result ->
            when (result) {
                is Result.Success -> clientToken.value = result.data
                is Result.Failure -> clientToken.value = null
                is Result.Loading -> return@addSource
            }
            clientToken.removeSource(source)
        }
    }

    /** Saves the PayPal account the nonce stands for; getSentNonceToServerResult tells whether it was. */
    fun sendPayPalNonceToServer(nonce: String) {
        val body = JsonObject().apply { addProperty("payment_method_nonce", nonce) }
        addPayPalAccountUseCase.singleExecute(body, object : SingleSubscriber<Data>() {
            override fun onSuccess(value: Data?) {
                nonceSent.value = true
            }

            override fun onError(error: Throwable?) {
                nonceSent.value = false
            }
        })
    }

    fun getSentNonceToServerResult(): LiveData<Boolean> = nonceSent
}
