/*
 * Fetches one page of receipts through the coroutine API and passes the paging and sort settings
 * through unchanged.
 */
package co.tallato.data.purchase_history

import co.tallato.data.net.CoroutineOvertureApi
import co.tallato.domain.model.common.BMResponse
import co.tallato.domain.repository.OrderHistoryRepository
import kotlinx.coroutines.Deferred

/**
 * The purchase history always comes from the server.
 */
class OrderHistoryRepositoryImpl(private val api: CoroutineOvertureApi) : OrderHistoryRepository {

    /**
     * Pages by an Int page number, not by a token. sortBy and order go to the server as plain
     * strings.
     */
    override fun getReceiptsAsync(perPage: Int, pageNo: Int, sortBy: String, order: String): Deferred<BMResponse> =
        api.getReceiptsAsync(perPage, pageNo, sortBy, order)
}
