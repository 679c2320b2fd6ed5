/*
 * Sends a password change through AuthenticationRepository and reports it as LiveData, leaving the
 * Rx buildObservable empty. getLiveData posts Loading, then a GlobalScope coroutine awaits the
 * repository's deferred call. It posts Failure with the envelope's errors, Success(true) when
 * there are none, or Failure with a one-element list built from a thrown exception after logging
 * its message.
 */
package co.tallato.domain.interactor.authentication

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import co.tallato.domain.interactor.UseCase
import co.tallato.domain.model.common.Result
import co.tallato.domain.repository.AuthenticationRepository

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import rx.Observable
import rx.Scheduler

import timber.log.Timber

class ChangePasswordUseCase(repository: AuthenticationRepository, threadScheduler: Scheduler, postExecutionScheduler: Scheduler, application: Application)
    : UseCase<ChangePasswordRequestValues, Boolean, AuthenticationRepository>(repository, threadScheduler, postExecutionScheduler, application) {

    /**
     * Yields nothing; only getLiveData sends the change.
     */
    override fun buildObservable(requestValues: ChangePasswordRequestValues?): Observable<Boolean> {
        return Observable.empty()
    }

    /**
     * Posts Loading, then Success(true) once the server takes the new password, or Failure with
     * its errors.
     */
    fun getLiveData(requestValues: ChangePasswordRequestValues): LiveData<Result<Boolean>> {
        val mediatorLiveData = MediatorLiveData<Result<Boolean>>()
        // postValue only queues the value for the main thread. If the result is posted before that
        // runs, observers may get the result without ever seeing Loading.
        mediatorLiveData.postValue(Result.Loading(null))

        // GlobalScope ties the call to no lifecycle, so it runs to completion and posts even after
        // the observer is gone.
        GlobalScope.launch {
            try {
                val response = repository.changePassword(requestValues.params).await()
                when {
                    hasErrors(response) -> mediatorLiveData.postValue(Result.Failure(getErrorList(response)))
                    else -> mediatorLiveData.postValue(Result.Success(true))
                }
            } catch (exception: Exception) {
                Timber.e(exception.message)
                mediatorLiveData.postValue(Result.Failure(getErrorsList(exception)))
            }
        }

        return mediatorLiveData
    }
}
