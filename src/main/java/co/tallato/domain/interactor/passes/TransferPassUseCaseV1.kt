/*
 * Transfers a pass through the repository's coroutine call and reports progress as LiveData. The
 * Rx path does no work. getLiveData posts Loading at once, then launches on GlobalScope and awaits
 * the deferred transfer. If the base class finds errors in the response, it posts Failure with
 * that list. Otherwise it posts Success with the data converted to Passes. Any exception thrown
 * inside the coroutine reaches the handler, which logs it and posts one generic error. Values are
 * posted, not set, so close updates may reach observers as only the latest one.
 */
package co.tallato.domain.interactor.passes

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import co.tallato.domain.interactor.UseCase
import co.tallato.domain.model.common.BMError
import co.tallato.domain.model.common.Result
import co.tallato.domain.repository.PassesRepository
import co.tallato.sdk.Passes

import com.google.gson.Gson

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import rx.Observable
import rx.Scheduler

import timber.log.Timber

class TransferPassUseCaseV1(repository: PassesRepository, threadScheduler: Scheduler?, postExecutionScheduler: Scheduler?, application: Application?)
    : UseCase<TransferPassUseCaseValue, Passes, PassesRepository>(repository, threadScheduler, postExecutionScheduler, application) {

    fun getLiveData(requestValues: TransferPassUseCaseValue): LiveData<Result<Passes>> {
        val mediatorLiveData = MediatorLiveData<Result<Passes>>()
        mediatorLiveData.postValue(Result.Loading(null))

        // Because this handler is attached to a root GlobalScope launch, it catches exceptions
        // thrown by await or by parsing.
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            Timber.e(throwable.message)
            mediatorLiveData.postValue(Result.Failure(arrayListOf(BMError(0, ""))))
        }
        GlobalScope.launch(exceptionHandler) {

            val response = repository.transferPassAsync(requestValues.passUuid, requestValues.destination).await()

            when {
                hasErrors(response) -> mediatorLiveData.postValue(Result.Failure(getErrorList(response)))
                else -> {
                    val gson = Gson()
                    // The data is written to JSON and read back as Passes, so fields are matched
                    // by their JSON names.
                    val passes = gson.fromJson(gson.toJson(response.data), Passes::class.java)
                    mediatorLiveData.postValue(Result.Success(passes))
                }
            }
        }

        return mediatorLiveData
    }

    /**
     * Rx subscribers just complete with no items; getLiveData is the path that contacts the
     * repository.
     */
    override fun buildObservable(requestValues: TransferPassUseCaseValue?): Observable<Passes> {
        return Observable.empty()
    }

    companion object
}
