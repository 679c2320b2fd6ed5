/*
 * Provides the profile fetch as LiveData, with an empty Rx buildObservable. getLiveData posts
 * Loading, then a GlobalScope coroutine awaits the repository's deferred call. It posts Failure
 * with the envelope's errors when any are present, and Success with its data otherwise.
 */
package co.tallato.domain.interactor.authentication

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import co.tallato.domain.interactor.UseCase
import co.tallato.domain.model.common.Result
import co.tallato.domain.model.common.api_response_data.UserProfileData
import co.tallato.domain.repository.AuthenticationRepository

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import rx.Observable
import rx.Scheduler

class GetUser(repository: AuthenticationRepository, threadScheduler: Scheduler, postExecutionScheduler: Scheduler, application: Application) :
    UseCase<UseCase.EmptyRequestValues, UserProfileData, AuthenticationRepository>(repository, threadScheduler, postExecutionScheduler, application) {

    override fun buildObservable(requestValues: UseCase.EmptyRequestValues?): Observable<UserProfileData> {
        return Observable.empty()
    }

    /**
     * Loads the signed-in user's profile. requestValues is not read, so callers pass null.
     */
    fun getLiveData(requestValues: UseCase.EmptyRequestValues?): LiveData<Result<UserProfileData>> {
        val liveData = MutableLiveData<Result<UserProfileData>>()
        liveData.postValue(Result.Loading())
        // The coroutine runs outside any lifecycle. A thrown Exception, whether from the call or
        // from await, becomes Failure with a one-element list from getErrorsList, and unlike the
        // sibling use cases nothing is logged.
        GlobalScope.launch {
            try {
                val response = repository.getUserAsync().await()
                if (response.errors.isNotEmpty()) {
                    liveData.postValue(Result.Failure(response.errors))
                } else {
                    liveData.postValue(Result.Success(response.data))
                }
            } catch (e: Exception) {
                liveData.postValue(Result.Failure(getErrorsList(e)))
            }
        }
        return liveData
    }
}
