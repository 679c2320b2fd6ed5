/*
 * Loads a page of purchase receipts and exposes the outcome as LiveData that goes from Loading to
 * either Success or Failure. getLiveData posts Loading, then awaits the repository's deferred
 * receipts call inside a GlobalScope coroutine and posts the result. The Rx buildObservable path
 * yields nothing.
 */
package co.tallato.domain.interactor.purchase_history

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import co.tallato.domain.interactor.UseCase
import co.tallato.domain.model.common.BMError
import co.tallato.domain.model.common.Data
import co.tallato.domain.model.common.Result
import co.tallato.domain.repository.OrderHistoryRepository

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import rx.Observable
import rx.Scheduler

import timber.log.Timber

class OrderHistoryUseCase(private val repository: OrderHistoryRepository,
                          threadScheduler: Scheduler,
                          postExecutionScheduler: Scheduler,
                          application: Application) : UseCase<OrderHistoryUseCaseValue, Data, OrderHistoryRepository>(repository, threadScheduler, postExecutionScheduler, application) {

    fun getLiveData(requestValue: OrderHistoryUseCaseValue): LiveData<Result<Data>> = MediatorLiveData<Result<Data>>().apply {
        // LiveData's postValue keeps only the latest pending value, so if the response is posted
        // before the main thread runs, observers may never see Loading.
        postValue(Result.Loading(null))
        GlobalScope.launch {
            try {
                val response = repository.getReceiptsAsync(
                        perPage = requestValue.perPage,
                        pageNo = requestValue.pageNo,
                        sortBy = requestValue.sortBy,
                        order = requestValue.order).await()
                // hasErrors and getErrorList come from UseCase; a response that arrives but
                // carries errors is reported as Failure, not Success.
                if (hasErrors(response)) {
                    val errorList = getErrorList(response)
                    postValue(Result.Failure(errorList))
                } else {
                    postValue(Result.Success(response.data))
                }
            } catch (exception: Exception) {
                Timber.e(exception.message)
                // Any thrown exception, network or parsing, becomes a one-element list holding
                // BMError(0, ""), so observers can't tell causes apart except through the log.
                val errorList: ArrayList<BMError> = arrayListOf(BMError(0, ""))
                postValue(Result.Failure(errorList))
            }
        }
    }

    override fun buildObservable(requestValues: OrderHistoryUseCaseValue): Observable<Data> {
        // Completes at once without emitting; receipts reach callers only through getLiveData.
        return Observable.empty()
    }
}
