/*
 * Creates a wallet through the repository's deferred call and exposes the outcome as LiveData.
 * getLiveData posts Loading first, then awaits the call on GlobalScope. It posts Failure with the
 * base class's error list, or Success with the response data as it is. An exception from the call
 * is caught in the coroutine, logged, and turned into a single generic Failure. buildObservable
 * returns an empty observable, so Rx subscribers receive nothing.
 */
package co.tallato.domain.interactor.payments

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import co.tallato.domain.interactor.UseCase
import co.tallato.domain.model.common.BMError
import co.tallato.domain.model.common.Data
import co.tallato.domain.model.common.Result
import co.tallato.domain.repository.PaymentsRepository

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import rx.Observable
import rx.Scheduler

import timber.log.Timber

class CreateWalletUseCase constructor(repository: PaymentsRepository, threadScheduler: Scheduler?,
                                      postExecutionScheduler: Scheduler?, application: Application?)
    : UseCase<CreateWalletUseCaseValue, Data, PaymentsRepository>(repository,
        threadScheduler,
        postExecutionScheduler,
        application) {
    override fun buildObservable(requestValues: CreateWalletUseCaseValue?): Observable<Data> {
        return Observable.empty()
    }

    fun getLiveData(requestValues: CreateWalletUseCaseValue): LiveData<Result<Data>> {
        val mediatorLiveData = MediatorLiveData<Result<Data>>()
        mediatorLiveData.postValue(Result.Loading(null))

        GlobalScope.launch {
            try {
                // Unlike the pass and payment-method cases, the data is not converted here and
                // reaches the caller as a plain Data.
                repository.createWalletAsync(requestValues.wallet).await().let { it ->
                    when {
                        hasErrors(it) -> mediatorLiveData.postValue(Result.Failure(getErrorList(it)))
                        else -> mediatorLiveData.postValue(Result.Success(it.data))
                    }
                }
            } catch (exception: Exception) {
                // Only the message is logged, so a null message logs nothing useful about the
                // exception type.
                Timber.e(exception.message)
                mediatorLiveData.postValue(Result.Failure(arrayListOf(BMError(0, ""))))
            }
        }

        return mediatorLiveData
    }
}
