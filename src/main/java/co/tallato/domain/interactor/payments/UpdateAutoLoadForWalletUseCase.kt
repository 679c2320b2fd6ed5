package co.tallato.domain.interactor.payments

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import co.tallato.domain.interactor.UseCase
import co.tallato.domain.model.autoload.Autoload
import co.tallato.domain.model.common.BMError
import co.tallato.domain.model.common.Result
import co.tallato.domain.model.payments.CreateWalletAutoload
import co.tallato.domain.repository.PaymentsRepository

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import rx.Observable
import rx.Scheduler

import timber.log.Timber

/**
 * Changes the autoload of a wallet.
 */
class UpdateAutoLoadForWalletUseCase constructor(repository: PaymentsRepository, threadScheduler: Scheduler?,
                                                 postExecutionScheduler: Scheduler?, application: Application?)
    : UseCase<CreateWalletAutoload, Autoload, PaymentsRepository>(repository,
        threadScheduler,
        postExecutionScheduler,
        application) {

    /**
     * Yields nothing; only getLiveData makes the call.
     */
    override fun buildObservable(requestValues: CreateWalletAutoload?): Observable<Autoload> {
        return Observable.empty()
    }

    fun getLiveData(createWalletAutoload: CreateWalletAutoload): LiveData<Result<Autoload>> {
        val mediatorLiveData = MediatorLiveData<Result<Autoload>>()
        mediatorLiveData.postValue(Result.Loading(null))

        GlobalScope.launch {
            try {
                val response = repository.updateAutoloadForWallet(createWalletAutoload)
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
