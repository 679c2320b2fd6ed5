/*
 * Submits a credit-pass request together with a deep-link JWT and reports the outcome through
 * LiveData rather than Rx. getLiveData posts Loading, then starts a coroutine on the IO dispatcher
 * running getLiveDataBlock, which posts Success with the response data or Failure with its errors.
 * buildObservable emits nothing.
 */
package co.tallato.domain.interactor.credit_pass

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import co.tallato.domain.interactor.UseCase
import co.tallato.domain.model.common.Data
import co.tallato.domain.model.common.Result
import co.tallato.domain.model.credit_pass.CreditPassRequest
import co.tallato.domain.repository.CreditPassRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import rx.Observable
import rx.Scheduler

class CreditPassUseCase(
        repository: CreditPassRepository
        , threadScheduler: Scheduler
        , postExecutionScheduler: Scheduler
        , application: Application
) : UseCase<CreditPassUseCase.CreditPassUseCaseValue, Data, CreditPassRepository>(repository, threadScheduler, postExecutionScheduler, application) {

    /**
     * Bundles the request body and the token that the repository call needs.
     */
    class CreditPassUseCaseValue(val creditPassRequest: CreditPassRequest, val deeplinkJwtToken: String) : RequestValues

    override fun buildObservable(requestValues: CreditPassUseCaseValue?): Observable<Data> {
        // Running this use case through the Rx pipeline completes at once with no value.
        return Observable.empty()
    }
    fun getLiveData(requestValues: CreditPassUseCaseValue):LiveData<Result<Data>>{
        val liveData = MediatorLiveData<Result<Data>>()
        liveData.postValue(Result.Loading(null))
        // GlobalScope is tied to no lifecycle, so the request keeps running after observers go
        // away.
        GlobalScope.launch {
            launch(Dispatchers.IO) {
                getLiveDataBlock(requestValues, liveData)
            }

        }
        return liveData
    }

    private suspend fun getLiveDataBlock(requestValues: CreditPassUseCaseValue, liveData: MediatorLiveData<Result<Data>>) {
        // A response with errors and a thrown exception both end as Failure, built by getErrorList
        // and getErrorsList respectively.
        liveData.postValue(try {
            val response = repository.creditPass(requestValues.creditPassRequest, requestValues.deeplinkJwtToken)
            if (hasErrors(response)) Result.Failure(getErrorList(response)) else Result.Success(response.data)
        } catch (e: Exception) {
            Result.Failure(getErrorsList(e))
        })
    }

}
