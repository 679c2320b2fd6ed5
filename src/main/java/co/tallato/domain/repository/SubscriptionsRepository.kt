package co.tallato.domain.repository

import co.tallato.domain.model.common.BMResponse
import com.google.gson.JsonObject
import kotlinx.coroutines.Deferred

interface SubscriptionsRepository : Repository {
    /** The user's subscriptions; with a fare medium's id, that fare medium's pass auto-renewals. */
    fun getSubscriptionsAsync(fareMediaId: String?): Deferred<BMResponse>

    /** Changes the subscription as the body says (create_subscription false ends it). */
    fun cancelSubscriptionsAsync(subscriptionUuid: String?, body: JsonObject): Deferred<BMResponse>
}
