/*
 * Cancels a subscription or an auto-renewal through the subscriptions repository and reports the
 * outcome as LiveData. getLiveData posts Loading and then launches a GlobalScope coroutine that
 * awaits the repository's Deferred and posts one result. That result is Failure with the server's
 * errors, Success with the data, or Failure built from a thrown exception. buildObservable emits
 * nothing, so the Rx path of UseCase yields no items.
 */
package co.tallato.domain.interactor.subscriptions

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import co.tallato.domain.interactor.UseCase
import co.tallato.domain.model.common.Data
import co.tallato.domain.model.common.Result
import co.tallato.domain.repository.SubscriptionsRepository

import com.google.gson.JsonObject

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import rx.Observable
import rx.Scheduler

/**
 * Ends a subscription or a pass auto-renewal (the body sets create_subscription false).
 */
class CancelSubscriptionsUseCase(repository: SubscriptionsRepository,
                                 threadScheduler: Scheduler,
                                 postExecutionScheduler: Scheduler,
                                 application: Application) : UseCase<CancelSubscriptionsUseCase.CancelSubscriptionsUseCaseValue, Data, SubscriptionsRepository>(repository, threadScheduler, postExecutionScheduler, application) {

    /**
     * subscriptionUuid may be null, and both it and the caller's JSON body go to the repository
     * unchanged.
     */
    class CancelSubscriptionsUseCaseValue(val subscriptionUuid: String?, val body: JsonObject) : RequestValues

    /** A new LiveData on each call: Loading, then Success or the server's errors (Failure). */
    fun getLiveData(requestValue: CancelSubscriptionsUseCaseValue): LiveData<Result<Data>> = MediatorLiveData<Result<Data>>().apply {
        postValue(Result.Loading(null))
        // This runs on Dispatchers.Default, not the main thread, so values must be posted rather
        // than set.
        GlobalScope.launch {
            try {
                val response = repository.cancelSubscriptionsAsync(requestValue.subscriptionUuid, requestValue.body).await()
                // A response that has any errors is a Failure even when it also carries data.
                postValue(if (hasErrors(response)) Result.Failure(getErrorList(response)) else Result.Success(response.data))
            } catch (exception: Exception) {
                // A failed or thrown await still ends the stream, so observers never wait on
                // Loading.
                postValue(Result.Failure(getErrorsList(exception)))
            }
        }
    }

    override fun buildObservable(requestValues: CancelSubscriptionsUseCaseValue): Observable<Data> = Observable.empty()
}
