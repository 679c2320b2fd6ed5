/*
 * Lists and cancels subscriptions through the coroutine API. Each call returns its pending
 * Deferred without waiting for the server.
 */
package co.tallato.data.subscriptions

import co.tallato.data.net.CoroutineOvertureApi
import co.tallato.domain.model.common.BMResponse
import co.tallato.domain.repository.SubscriptionsRepository
import com.google.gson.JsonObject
import kotlinx.coroutines.Deferred

/**
 * The subscriptions always come from the server.
 */
class SubscriptionsRepositoryImpl(private val api: CoroutineOvertureApi) : SubscriptionsRepository {

    override fun getSubscriptionsAsync(fareMediaId: String?): Deferred<BMResponse> = api.getSubscriptionsAsync(fareMediaId)

    /**
     * Sends the JsonObject body as the caller built it, and passes a null subscriptionUuid on as
     * it is.
     */
    override fun cancelSubscriptionsAsync(subscriptionUuid: String?, body: JsonObject): Deferred<BMResponse> =
        api.cancelSubscriptionsAsync(subscriptionUuid, body)
}
