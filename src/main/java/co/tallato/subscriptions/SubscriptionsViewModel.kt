/*
 * Each method wraps its arguments in the use case's request value and returns that use case's
 * LiveData. The view model keeps no state of its own.
 */
package co.tallato.subscriptions

import androidx.lifecycle.LiveData

import co.tallato.base.BaseViewModel
import co.tallato.domain.interactor.subscriptions.CancelSubscriptionsUseCase
import co.tallato.domain.interactor.subscriptions.SubscriptionsUseCase
import co.tallato.domain.model.common.Data
import co.tallato.domain.model.common.Result

import com.google.gson.JsonObject

import javax.inject.Inject

/**
 * The subscriptions screen's calls: the list (of a fare medium's auto-renewals when its id is
 * given) and ending one.
 */
class SubscriptionsViewModel @Inject constructor(
    private val subscriptionsUseCase: SubscriptionsUseCase,
    private val cancelSubscriptionsUseCase: CancelSubscriptionsUseCase
) : BaseViewModel() {

    /**
     * A null fareMediumId is passed into the request unchanged.
     */
    fun getSubscriptions(fareMediaId: String?): LiveData<Result<Data>> =
        subscriptionsUseCase.getLiveData(SubscriptionsUseCase.SubscriptionsUseCaseValue(fareMediaId))

    /**
     * The nullable uuid and the JSON body both go into the request as they are.
     */
    fun cancelSubscriptions(subscriptionUuid: String?, body: JsonObject): LiveData<Result<Data>> =
        cancelSubscriptionsUseCase.getLiveData(CancelSubscriptionsUseCase.CancelSubscriptionsUseCaseValue(subscriptionUuid, body))
}
