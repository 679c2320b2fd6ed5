package co.tallato.domain.interactor.payments

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import co.tallato.domain.interactor.UseCase
import co.tallato.domain.model.autoload.WalletCalendarAutoload
import co.tallato.domain.model.common.BMError
import co.tallato.domain.model.common.Result
import co.tallato.domain.repository.PaymentsRepository

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import rx.Observable
import rx.Scheduler

import timber.log.Timber

/**
 * The autoload set up for a wallet.
 */
class GetAutoLoadForWalletUseCase constructor(repository: PaymentsRepository, threadScheduler: Scheduler?,
                                              postExecutionScheduler: Scheduler?, application: Application?)
    : UseCase<String, WalletCalendarAutoload, PaymentsRepository>(repository,
        threadScheduler,
        postExecutionScheduler,
        application) {

    /**
     * Yields nothing; only getLiveData makes the call.
     */
    override fun buildObservable(requestValues: String?): Observable<WalletCalendarAutoload> {
        return Observable.empty()
    }

    fun getLiveData(walletUuid: String): LiveData<Result<WalletCalendarAutoload>> {
        val mediatorLiveData = MediatorLiveData<Result<WalletCalendarAutoload>>()
        mediatorLiveData.postValue(Result.Loading(null))

        GlobalScope.launch {
            try {
                val response = repository.getAutoloadForWallet(walletUuid)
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
