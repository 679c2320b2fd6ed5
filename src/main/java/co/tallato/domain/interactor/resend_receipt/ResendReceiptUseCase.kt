/*
 * Asks the repository to resend the receipt for one order, identified by its UUID, and reports the
 * outcome as LiveData. getLiveData posts Loading, then awaits the deferred repository call in a
 * GlobalScope coroutine and posts Success or Failure. buildObservable yields an empty stream.
 */
package co.tallato.domain.interactor.resend_receipt

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import co.tallato.domain.interactor.UseCase
import co.tallato.domain.model.common.BMError
import co.tallato.domain.model.common.Data
import co.tallato.domain.model.common.Result
import co.tallato.domain.repository.ResendReceiptRepository

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import rx.Observable
import rx.Scheduler

import timber.log.Timber

class ResendReceiptUseCase(private val repository: ResendReceiptRepository,
                           threadScheduler: Scheduler,
                           postExecutionScheduler: Scheduler,
                           application: Application) : UseCase<ResendReceiptUseCaseValue, Data, ResendReceiptRepository>(repository, threadScheduler, postExecutionScheduler, application) {

    fun getLiveData(requestValue: ResendReceiptUseCaseValue): LiveData<Result<Data>> = MediatorLiveData<Result<Data>>().apply {
        // Because postValue keeps only the newest pending value, Loading can be replaced before
        // observers receive it.
        postValue(Result.Loading(null))
        GlobalScope.launch {
            try {
                val response = repository.resendReceiptAsync(orderUUID = requestValue.orderUUID).await()
                // A reply that carries errors still counts as Failure, even though the call itself
                // returned.
                if (hasErrors(response)) {
                    val errorList = getErrorList(response)
                    postValue(Result.Failure(errorList))
                } else {
                    postValue(Result.Success(response.data))
                }
            } catch (exception: Exception) {
                Timber.e(exception.message)
                // Every exception collapses to the same BMError(0, "") entry, so only the log
                // keeps the cause.
                val errorList: ArrayList<BMError> = arrayListOf(BMError(0, ""))
                postValue(Result.Failure(errorList))
            }
        }
    }

    override fun buildObservable(requestValues: ResendReceiptUseCaseValue): Observable<Data> {
        // Emits nothing; the resend runs only through getLiveData.
        return Observable.empty()
    }
}
