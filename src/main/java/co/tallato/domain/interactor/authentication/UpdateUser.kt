/*
 * Updates the user profile and reports progress through LiveData. getLiveData posts Loading, then
 * runs a GlobalScope coroutine that sends the update and reloads the profile. It caches the
 * reloaded user locally and posts Success, or posts Failure at the first error or exception. The
 * Rx buildObservable path emits nothing.
 */
package co.tallato.domain.interactor.authentication

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.tallato.domain.interactor.UseCase
import co.tallato.domain.model.common.Result
import co.tallato.domain.model.common.api_response_data.UserProfileData
import co.tallato.domain.repository.AuthenticationRepository
import co.tallato.sdk.UserInfoDatabaseManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import rx.Observable
import rx.Scheduler

class UpdateUser(repository: AuthenticationRepository, threadScheduler: Scheduler, postExecutionScheduler: Scheduler, val application: Application) :
    UseCase<UpdateUserRequestValues, UserProfileData, AuthenticationRepository>(repository, threadScheduler, postExecutionScheduler, application) {


    override fun buildObservable(requestValues: UpdateUserRequestValues): Observable<UserProfileData> {
        return Observable.empty()
    }

    fun getLiveData(requestValues: UpdateUserRequestValues): LiveData<Result<UserProfileData>> {
        var liveData = MutableLiveData<Result<UserProfileData>>()
        // postValue is used throughout because the coroutine posts from a background thread.
        liveData.postValue(Result.Loading())
        GlobalScope.launch {
            try {


                val updateResponse = repository.updateUserAsync(requestValues.params as MutableMap).await()

                if (hasErrors(updateResponse)) {
                    liveData.postValue(Result.Failure(updateResponse.errors))
                    return@launch
                }

                // Reload the profile after the update and cache it locally
                val response = repository.getUserAsync().await()
                // The update has already gone through here, yet a failed reload is still reported
                // as Failure.
                if (response.errors.isNotEmpty()) {
                    liveData.postValue(Result.Failure(response.errors))
                    return@launch
                }
                // A null enrollment status becomes 0 and is copied onto the user before saving.
                response.data.user.mfaEnrollmentStatus =  response.data.mfaEnrollmentStatus ?: 0
                UserInfoDatabaseManager.getInstance(application.applicationContext).saveUser(response.data.user, uiScope);
                liveData.postValue(Result.Success(response.data))

            } catch (e: Exception) {
                // An exception from either request or the save is converted by getErrorsList and
                // posted as Failure.
                liveData.postValue(Result.Failure(getErrorsList(e)))
            }
        }
        return liveData
    }

}
