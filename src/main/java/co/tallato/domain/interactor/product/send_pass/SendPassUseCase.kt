/*
 * Gives a pass to another user, named by email, through the repository's awaited call, and reports
 * the outcome as LiveData of Result instead of the base class's Rx stream. getLiveData does the
 * work, and buildObservable emits nothing.
 */
package co.tallato.domain.interactor.product.send_pass

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.tallato.domain.interactor.UseCase
import co.tallato.domain.model.common.BMResponse
import co.tallato.domain.model.common.Data
import co.tallato.domain.model.common.Result
import co.tallato.domain.repository.SendPassRepository
import kotlinx.coroutines.launch
import rx.Observable
import rx.Scheduler

/**
 * Gives a pass to another user, named by email.
 */
class SendPassUseCase(repository: SendPassRepository, threadScheduler: Scheduler?, postExecutionScheduler: Scheduler?,
                      application: Application?)
    : UseCase<SendPassUseCase.SendPassUseCaseValue, BMResponse, SendPassRepository>(repository, threadScheduler,
    postExecutionScheduler, application) {

    class SendPassUseCaseValue(val passUuid: String, val email: String) : RequestValues

    /**
     * Loading at once, then Success, or Failure with the server's errors (a call that failed
     * gives its error).
     */
    fun getLiveData(requestValues: SendPassUseCaseValue): LiveData<Result<Data>> {
        // Starts in Loading, so an observer sees progress before the call returns.
        val liveData = MutableLiveData<Result<Data>>(Result.Loading(null))
        uiScope.launch {
            // The value is set directly, not posted, so it must be set on the main thread, as
            // LiveData requires.
            liveData.value = try {
                val response = repository.sendPassAsync(requestValues.passUuid, requestValues.email).await()
                // A reply that arrives but carries errors becomes Failure with the server's
                // errors, not Success.
                if (hasErrors(response)) Result.Failure(getErrorList(response)) else Result.Success(response.data)
            } catch (e: Exception) {
                Result.Failure(getErrorsList(e))
            }
        }
        return liveData
    }

    /**
     * Returns an empty stream, so running this use case through the Rx path gives no result.
     */
    override fun buildObservable(requestValues: SendPassUseCaseValue?): Observable<BMResponse> = Observable.empty()
}
