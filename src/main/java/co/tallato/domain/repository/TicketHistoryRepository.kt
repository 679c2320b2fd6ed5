package co.tallato.domain.repository

import co.tallato.domain.model.common.BMResponse
import kotlinx.coroutines.Deferred

interface TicketHistoryRepository : Repository {
    /**
     * A page of the user's passes of a status ("EXPIRED"), those kept on this device included:
     * data.passes, data.total_count and data.pagination.next, the token of the next page (null
     * asks for the first page).
     */
    fun getTicketHistoryAsync(perPage: Int, status: String, pageToken: String?): Deferred<BMResponse>
}
