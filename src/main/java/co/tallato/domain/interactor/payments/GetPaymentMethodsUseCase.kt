/*
 * Fetches the available payment methods by two separate routes. The Rx route asks the repository
 * for the methods of one organization and maps each Data to its paymentMethods field. The LiveData
 * route posts Loading, then awaits getPaymentMethodsAsync on GlobalScope. It posts Failure with
 * the base class's error list, or Success with the whole response data converted to
 * PaymentMethods. Exceptions are caught, logged and turned into one generic Failure.
 */
package co.tallato.domain.interactor.payments

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import co.tallato.domain.interactor.UseCase
import co.tallato.domain.model.common.BMError
import co.tallato.domain.model.common.Data
import co.tallato.domain.model.common.Result
import co.tallato.domain.repository.PaymentsRepository
import co.tallato.sdk.model.payment_methods.PaymentMethods

import com.google.gson.Gson

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import rx.Observable
import rx.Scheduler

import timber.log.Timber

class GetPaymentMethodsUseCase constructor(repository: PaymentsRepository?, threadScheduler: Scheduler?,
                                           postExecutionScheduler: Scheduler?, application: Application?)
    : UseCase<GetPaymentMethodsUseCaseValue, PaymentMethods, PaymentsRepository>(repository,
        threadScheduler,
        postExecutionScheduler,
        application) {


    override fun buildObservable(requestValues: GetPaymentMethodsUseCaseValue?): Observable<PaymentMethods> {
        // A null requestValues passes a null organization uuid through to the repository rather
        // than failing here.
        return repository.getPaymentMethods(requestValues?.organizationUUID)
                .map(Data::paymentMethods)
    }

    fun getLiveData(requestValues: GetPaymentMethodsUseCaseValue?): LiveData<Result<PaymentMethods>> {
        val mediatorLiveData = MediatorLiveData<Result<PaymentMethods>>()
        mediatorLiveData.postValue(Result.Loading(null))
        GlobalScope.launch {
            try {
                // await suspends this coroutine until the deferred call finishes, and rethrows its
                // failure into the catch below.
                val response = repository.getPaymentMethodsAsync().await()
                when {
                    hasErrors(response) -> mediatorLiveData.postValue(Result.Failure(getErrorList(response)))
                    else -> {
                        //Converting it to use by client as we exactly need
                        val gson = Gson()
                        // This path converts the whole data object, whereas buildObservable takes
                        // only its paymentMethods field.
                        val methodsJson = gson.toJson(response.data)
                        // Fields are matched by their JSON names; PaymentMethods fields with no
                        // match in the data keep Gson's defaults.
                        val paymentMethods = gson.fromJson(methodsJson, PaymentMethods::class.java)
                        mediatorLiveData.postValue(Result.Success(paymentMethods))
                    }
                }
            } catch (exception: Exception) {
                // Any exception ends with the same generic Failure, so observers cannot tell a
                // network error from a parse error.
                Timber.e(exception.message)
                mediatorLiveData.postValue(Result.Failure(arrayListOf(BMError(0, ""))))
            }
        }
        return mediatorLiveData
    }
}
