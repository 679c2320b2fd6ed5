/*
 * Fetches all virtual cards as LiveData. getLiveData posts Loading, awaits the repository's async
 * call in a GlobalScope coroutine, then posts Success with the response's fareMediums or Failure
 * with its errors. buildObservable returns an empty Observable, so only getLiveData delivers data.
 */
package co.tallato.domain.interactor.fare_medium

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import co.tallato.domain.interactor.UseCase
import co.tallato.domain.interactor.UseCase.RequestValues
import co.tallato.domain.model.common.BMError
import co.tallato.domain.model.common.Result
import co.tallato.domain.model.fare_medium.FareMedium
import co.tallato.domain.repository.FareMediumRepository

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import rx.Observable
import rx.Scheduler

import timber.log.Timber

class GetAllVirtualCardsUseCase(
    repository: FareMediumRepository,
    threadScheduler: Scheduler,
    postExecutionScheduler: Scheduler,
    application: Application
) : UseCase<RequestValues, List<FareMedium>, FareMediumRepository>(
    repository,
    threadScheduler,
    postExecutionScheduler,
    application
) {
    override fun buildObservable(requestValues: RequestValues): Observable<List<FareMedium>> {
        return Observable.empty()
    }

    fun getLiveData(requestValues: RequestValues): LiveData<Result<List<FareMedium>>> {
        val liveData = MediatorLiveData<Result<List<FareMedium>>>()
        liveData.postValue(Result.Loading(null))

        GlobalScope.launch() {
            try {
                // await() suspends until the deferred result is ready and rethrows its failure,
                // which lands in the catch below.
                val bmResp = repository.getAllVirtualCardsAsync().await()
                // A response flagged by hasErrors becomes Failure with getErrorList's list.
                // fareMediums is read only when hasErrors is false.
                if (hasErrors(bmResp)) {
                    liveData.postValue(Result.Failure(getErrorList(bmResp)))
                } else {
                    liveData.postValue(Result.Success(bmResp.getData().fareMediums))
                }
            } catch (e: Exception) {
                Timber.e(e.message)
                liveData.postValue(Result.Failure(arrayListOf(BMError(0, ""))))
            }
        }
        return liveData
    }

}
