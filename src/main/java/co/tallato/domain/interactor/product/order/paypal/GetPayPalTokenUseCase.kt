/*
 * Fetches the PayPal client token from the product repository and reports it through LiveData
 * rather than through the base class's Rx stream, since buildObservable emits nothing. Each
 * getLiveData call makes its own MediatorLiveData, posts Loading, and then runs the repository
 * call in a GlobalScope coroutine that posts a single final result.
 */
package co.tallato.domain.interactor.product.order.paypal

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import co.tallato.domain.interactor.UseCase
import co.tallato.domain.model.common.Result
import co.tallato.domain.repository.ProductRepository

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import rx.Observable
import rx.Scheduler

import timber.log.Timber

/**
 * The token the PayPal client starts with, from the server.
 */
class GetPayPalTokenUseCase constructor(repository: ProductRepository, threadScheduler: Scheduler?,
                                        postExecutionScheduler: Scheduler?, application: Application?)
    : UseCase<Unit?, String, ProductRepository>(repository,
        threadScheduler,
        postExecutionScheduler,
        application) {

    /**
     * Yields nothing; only getLiveData asks for the token.
     */
    override fun buildObservable(requestValues: Unit?): Observable<String> {
        return Observable.empty()
    }

    /**
     * Posts Loading, then the token, or Failure.
     */
    fun getLiveData(): LiveData<Result<String>> {
        // A fresh holder per call, so callers never share results.
        val mediatorLiveData = MediatorLiveData<Result<String>>()
        mediatorLiveData.postValue(Result.Loading(null))
        // With no dispatcher this runs on Dispatchers.Default and is tied to no lifecycle, which
        // is why every update uses postValue.
        GlobalScope.launch {
            try {
                val response = repository.getPayPalClientToken()
                val token = response.data?.clientToken
                // Server errors win even if data came back. With no errors but a null data or
                // clientToken (errors [], data null), the result is still Failure, with an empty
                // list.
                when {
                    response.errors.isNotEmpty() -> mediatorLiveData.postValue(Result.Failure(response.errors))
                    token == null -> mediatorLiveData.postValue(Result.Failure(emptyList()))
                    else -> mediatorLiveData.postValue(Result.Success(token))
                }
            } catch (exception: Exception) {
                // Anything thrown by the call ends as a Failure, so the LiveData never stays at
                // Loading.
                Timber.e(exception.message)
                mediatorLiveData.postValue(Result.Failure(getErrorsList(exception)))
            }
        }
        return mediatorLiveData
    }
}
