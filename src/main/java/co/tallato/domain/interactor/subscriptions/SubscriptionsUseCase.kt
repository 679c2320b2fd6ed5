/*
 * Loads subscriptions through the subscriptions repository and reports them as LiveData. Each
 * getLiveData call builds a new MediatorLiveData and posts Loading, and a GlobalScope coroutine
 * then awaits the Deferred and posts exactly one of Success, Failure with the envelope's errors,
 * or Failure from an exception. The Rx buildObservable is empty and emits nothing.
 */
package co.tallato.domain.interactor.subscriptions

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import co.tallato.domain.interactor.UseCase
import co.tallato.domain.model.common.Data
import co.tallato.domain.model.common.Result
import co.tallato.domain.repository.SubscriptionsRepository

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import rx.Observable
import rx.Scheduler

/**
 * The user's subscriptions, or (with a fare medium's id) that fare medium's pass auto-renewals.
 */
class SubscriptionsUseCase(repository: SubscriptionsRepository,
                           threadScheduler: Scheduler,
                           postExecutionScheduler: Scheduler,
                           application: Application) : UseCase<SubscriptionsUseCase.SubscriptionsUseCaseValue, Data, SubscriptionsRepository>(repository, threadScheduler, postExecutionScheduler, application) {

    /**
     * A null id is passed to the repository as it stands.
     */
    class SubscriptionsUseCaseValue(val fareMediaId: String?) : RequestValues

    /** A new LiveData on each call: Loading, then the list (Success) or the server's errors (Failure). */
    fun getLiveData(requestValue: SubscriptionsUseCaseValue): LiveData<Result<Data>> = MediatorLiveData<Result<Data>>().apply {
        postValue(Result.Loading(null))
        // Off the main thread on Dispatchers.Default, hence postValue throughout.
        GlobalScope.launch {
            try {
                val response = repository.getSubscriptionsAsync(requestValue.fareMediaId).await()
                // Errors are checked before the data, so any server error makes the result a
                // Failure.
                postValue(if (hasErrors(response)) Result.Failure(getErrorList(response)) else Result.Success(response.data))
            } catch (exception: Exception) {
                postValue(Result.Failure(getErrorsList(exception)))
            }
        }
    }

    override fun buildObservable(requestValues: SubscriptionsUseCaseValue): Observable<Data> = Observable.empty()
}
