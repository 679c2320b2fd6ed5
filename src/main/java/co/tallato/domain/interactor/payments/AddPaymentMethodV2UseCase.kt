/*
 * Saves a new payment method through the repository's async call and reports Loading, then either
 * Success with the updated list or Failure, as LiveData. The Rx path emits nothing.
 */
package co.tallato.domain.interactor.payments

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import co.tallato.domain.interactor.UseCase
import co.tallato.domain.model.common.Result
import co.tallato.domain.repository.PaymentsRepository
import co.tallato.sdk.model.payment_methods.PaymentMethods
import co.tallato.sdk.post_body.PostPaymentMethod

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import rx.Observable
import rx.Scheduler

import timber.log.Timber

class AddPaymentMethodV2UseCase constructor(repository: PaymentsRepository, threadScheduler: Scheduler?,
                                            postExecutionScheduler: Scheduler?, application: Application?)
    : UseCase<PostPaymentMethod, PaymentMethods, PaymentsRepository>(repository,
        threadScheduler,
        postExecutionScheduler,
        application) {

    /**
     * Yields nothing; only getLiveData saves the payment method.
     */
    override fun buildObservable(requestValues: PostPaymentMethod?): Observable<PaymentMethods> {
        return Observable.empty()
    }

    /**
     * Posts Loading, then the saved payment methods the server answers with, or Failure.
     */
    fun getLiveData(requestValues: PostPaymentMethod): LiveData<Result<PaymentMethods>> {
        // Each call gets a fresh LiveData, so every call sends its own request.
        val mediatorLiveData = MediatorLiveData<Result<PaymentMethods>>()
        // postValue may coalesce with a fast result, so observers can miss Loading and see only
        // the final Result.
        mediatorLiveData.postValue(Result.Loading(null))

        // GlobalScope keeps the request running no matter what happens to any screen's lifecycle;
        // nothing here cancels it.
        GlobalScope.launch {
            try {
                val response = repository.addV2PaymentMethodAsync(requestValues).await()
                when {
                    // A response flagged by hasErrors becomes a Failure. Otherwise the data's
                    // paymentMethods list is the Success value.
                    hasErrors(response) -> mediatorLiveData.postValue(Result.Failure(getErrorList(response)))
                    else -> mediatorLiveData.postValue(Result.Success(response.data.paymentMethods))
                }
            } catch (exception: Exception) {
                Timber.e(exception.message)
                // Exceptions from the call or from await are logged by message only and turned
                // into a Failure, which ends the Loading state.
                mediatorLiveData.postValue(Result.Failure(getErrorsList(exception)))
            }
        }

        return mediatorLiveData
    }
}
