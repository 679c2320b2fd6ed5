package co.tallato.domain.interactor.ticket_history

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import co.tallato.domain.interactor.UseCase
import co.tallato.domain.model.common.Data
import co.tallato.domain.model.common.Result
import co.tallato.domain.repository.TicketHistoryRepository

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import rx.Observable
import rx.Scheduler

/**
 * Pages of the user's past passes, each page asked for with the token the one before gave.
 */
class TicketHistoryUseCase(repository: TicketHistoryRepository,
                           threadScheduler: Scheduler,
                           postExecutionScheduler: Scheduler,
                           application: Application) : UseCase<TicketHistoryUseCase.TicketHistoryUseCaseValue, Data, TicketHistoryRepository>(repository, threadScheduler, postExecutionScheduler, application) {

    /**
     * @param pageToken the token of the page, null for the first one
     */
    class TicketHistoryUseCaseValue(val perPage: Int, val status: String, val pageToken: String?) : RequestValues

    /**
     * A new LiveData on each call: Loading, then the page (Success) or the server's errors
     * (Failure; a call that failed gives its error).
     */
    fun getLiveData(requestValue: TicketHistoryUseCaseValue): LiveData<Result<Data>> = MediatorLiveData<Result<Data>>().apply {
        postValue(Result.Loading(null))
        GlobalScope.launch {
            try {
                val response = repository.getTicketHistoryAsync(requestValue.perPage, requestValue.status, requestValue.pageToken).await()
                postValue(if (hasErrors(response)) Result.Failure(getErrorList(response)) else Result.Success(response.data))
            } catch (exception: Exception) {
                postValue(Result.Failure(getErrorsList(exception)))
            }
        }
    }

    override fun buildObservable(requestValues: TicketHistoryUseCaseValue): Observable<Data> = Observable.empty()
}
