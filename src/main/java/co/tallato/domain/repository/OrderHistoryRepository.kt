package co.tallato.domain.repository

import co.tallato.domain.model.common.BMResponse
import kotlinx.coroutines.Deferred

interface OrderHistoryRepository : Repository {
    /** A page (from 1) of the user's orders, perPage a page, sorted by sortBy in order (ASC or DESC). */
    fun getReceiptsAsync(perPage: Int, pageNo: Int, sortBy: String, order: String): Deferred<BMResponse>
}
