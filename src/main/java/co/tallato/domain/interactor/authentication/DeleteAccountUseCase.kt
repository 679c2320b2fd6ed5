/*
 * Runs the account deletion on a GlobalScope coroutine and reports it through LiveData, leaving
 * the Rx buildObservable empty. getLiveData posts Loading, then awaits the repository's deferred
 * call. It posts Success with the envelope's data, Failure with the envelope's errors, or Failure
 * with a one-element list built from a thrown exception.
 */
package co.tallato.domain.interactor.authentication

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import co.tallato.domain.interactor.UseCase
import co.tallato.domain.model.common.Data
import co.tallato.domain.model.common.Result
import co.tallato.domain.repository.AuthenticationRepository

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import rx.Observable
import rx.Scheduler

import timber.log.Timber

/**
 * Deletes the signed-in user's account. The request value is the uuid of a saved card, which the
 * repository sends as credit_card_uuid.
 */
class DeleteAccountUseCase(repository: AuthenticationRepository, threadScheduler: Scheduler, postExecutionScheduler: Scheduler, application: Application)
    : UseCase<String, Data, AuthenticationRepository>(repository, threadScheduler, postExecutionScheduler, application) {

    /**
     * Yields nothing; only getLiveData sends the deletion.
     */
    override fun buildObservable(requestValues: String?): Observable<Data> {
        return Observable.empty()
    }

    /**
     * Returns at once. Loading is only queued by postValue, so a fast result can replace it before
     * observers see it. Each finished call or thrown Exception leads to one more post, and an
     * exception's message is logged through Timber first.
     */
    fun getLiveData(cardUuid: String): LiveData<Result<Data>> {
        val mediatorLiveData = MediatorLiveData<Result<Data>>()
        mediatorLiveData.postValue(Result.Loading(null))

        GlobalScope.launch {
            try {
                val response = repository.deleteAccountAsync(cardUuid).await()
                when {
                    hasErrors(response) -> mediatorLiveData.postValue(Result.Failure(getErrorList(response)))
                    else -> mediatorLiveData.postValue(Result.Success(response.data))
                }
            } catch (exception: Exception) {
                Timber.e(exception.message)
                mediatorLiveData.postValue(Result.Failure(getErrorsList(exception)))
            }
        }

        return mediatorLiveData
    }
}
