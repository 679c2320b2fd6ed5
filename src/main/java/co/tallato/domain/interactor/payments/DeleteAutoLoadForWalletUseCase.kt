package co.tallato.domain.interactor.payments

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import co.tallato.domain.interactor.UseCase
import co.tallato.domain.model.autoload.DeleteAutoload
import co.tallato.domain.model.common.BMError
import co.tallato.domain.model.common.Result
import co.tallato.domain.repository.PaymentsRepository

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import rx.Observable
import rx.Scheduler

import timber.log.Timber

/**
 * Removes the autoload of a wallet.
 */
class DeleteAutoLoadForWalletUseCase constructor(repository: PaymentsRepository, threadScheduler: Scheduler?,
                                                 postExecutionScheduler: Scheduler?, application: Application?)
    : UseCase<String, DeleteAutoload, PaymentsRepository>(repository,
        threadScheduler,
        postExecutionScheduler,
        application) {

    /**
     * Yields nothing; only getLiveData makes the call.
     */
    override fun buildObservable(requestValues: String?): Observable<DeleteAutoload> {
        return Observable.empty()
    }

    fun getLiveData(walletUuid: String): LiveData<Result<DeleteAutoload>> {
        val mediatorLiveData = MediatorLiveData<Result<DeleteAutoload>>()
        mediatorLiveData.postValue(Result.Loading(null))

        GlobalScope.launch {
            try {
                val response = repository.deleteAutoloadForWallet(walletUuid)
                when {
                    response.errors.isNotEmpty() -> mediatorLiveData.postValue(Result.Failure(response.errors))
                    else -> mediatorLiveData.postValue(Result.Success(response.data))
                }
            } catch (exception: Exception) {
                Timber.e(exception.message)
                mediatorLiveData.postValue(Result.Failure(arrayListOf(BMError(0, ""))))
            }
        }

        return mediatorLiveData
    }
}
