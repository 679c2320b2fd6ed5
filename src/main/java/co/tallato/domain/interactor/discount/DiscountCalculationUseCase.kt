/*
 * Runs a discount calculation for a DiscountCalculationRequest and reports progress as LiveData
 * rather than through Rx. getLiveData posts Loading, then starts loadDiscountCalculation on the IO
 * dispatcher with this use case, the request values and the same LiveData. It returns at once, and
 * results arrive later through that LiveData. buildObservable yields an empty Observable, so the
 * inherited Rx path emits nothing.
 */
package co.tallato.domain.interactor.discount

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import co.tallato.domain.interactor.UseCase
import co.tallato.domain.model.common.Result
import co.tallato.domain.model.discount.DiscountCalculationRequest
import co.tallato.domain.model.discount.DiscountData
import co.tallato.domain.repository.DiscountRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import rx.Observable
import rx.Scheduler

class DiscountCalculationUseCase(
    repository: DiscountRepository,
    threadScheduler: Scheduler,
    postExecutionScheduler: Scheduler,
    application: Application
) :
    UseCase<DiscountCalculationUseCase.DiscountCalculationUseCaseValue, DiscountData, DiscountRepository>(
        repository, threadScheduler, postExecutionScheduler, application
    ) {

    fun getLiveData(requestValues: DiscountCalculationUseCaseValue):
            LiveData<Result<DiscountData>> {
        val liveData = MediatorLiveData<Result<DiscountData>>()
        // Posted before the coroutine starts, so Loading is queued ahead of anything the IO
        // coroutine posts to the same LiveData.
        liveData.postValue(Result.Loading(null))

        // GlobalScope ties this work to no lifecycle, so it keeps running after observers of the
        // returned LiveData go away, and nothing here cancels it.
        GlobalScope.launch {

            launch(Dispatchers.IO) {
                loadDiscountCalculation(this@DiscountCalculationUseCase, requestValues, liveData)
            }

        }

        return liveData
    }

    override fun buildObservable(requestValues: DiscountCalculationUseCaseValue): Observable<DiscountData> {
        return Observable.empty()
    }

    /**
     * Carries the request body together with the deep-link JWT token, both handed to
     * loadDiscountCalculation.
     */
    class DiscountCalculationUseCaseValue(
        val discountCalculationRequest: DiscountCalculationRequest,
        val deeplinkJwtToken: String
    ) : UseCase.RequestValues
}
