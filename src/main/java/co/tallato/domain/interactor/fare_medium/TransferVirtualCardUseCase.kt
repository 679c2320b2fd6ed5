/*
 * Transfers a virtual card in a coroutine and reports progress as LiveData Results, so callers use
 * getLiveData rather than the Rx path. Each call makes a new LiveData and sends a new request.
 */
package co.tallato.domain.interactor.fare_medium

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import co.tallato.domain.interactor.UseCase
import co.tallato.domain.model.common.Data
import co.tallato.domain.model.common.Result
import co.tallato.domain.repository.FareMediumRepository

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import rx.Observable
import rx.Scheduler

import timber.log.Timber

/**
 * Transfers a virtual card; the request value is the fare medium's uuid.
 */
class TransferVirtualCardUseCase(
    repository: FareMediumRepository,
    threadScheduler: Scheduler,
    postExecutionScheduler: Scheduler,
    application: Application
) : UseCase<String, Data, FareMediumRepository>(
    repository,
    threadScheduler,
    postExecutionScheduler,
    application
) {
    override fun buildObservable(requestValues: String?): Observable<Data> {
        // Empty, since results of this use case come only through getLiveData.
        return Observable.empty()
    }

    fun getLiveData(fareMediumId: String): LiveData<Result<Data>> {
        val liveData = MediatorLiveData<Result<Data>>()
        // postValue coalesces values, so if the result is posted before the main thread runs,
        // observers may see only the final Result and miss Loading.
        liveData.postValue(Result.Loading(null))

        // GlobalScope ties the request to no lifecycle, so it runs to the end even after the
        // observer is gone.
        GlobalScope.launch {
            try {
                val bmResp = repository.transferVirtualCardAsync(fareMediumId).await()
                // A response that arrives but is flagged by hasErrors becomes a Failure, not an
                // exception.
                if (hasErrors(bmResp)) {
                    liveData.postValue(Result.Failure(getErrorList(bmResp)))
                } else {
                    liveData.postValue(Result.Success(bmResp.data))
                }
            } catch (e: Exception) {
                Timber.e(e.message)
                // Any Exception thrown by the call or by await also ends the Loading state as a
                // Failure.
                liveData.postValue(Result.Failure(getErrorsList(e)))
            }
        }
        return liveData
    }
}
