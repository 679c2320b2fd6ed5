package co.tallato.domain.repository

import co.tallato.domain.model.common.BMResponse
import kotlinx.coroutines.Deferred

interface ResendReceiptRepository : Repository {
    /** Mails the user the receipt of the order again; data.success tells it was sent. */
    fun resendReceiptAsync(orderUUID: String): Deferred<BMResponse>
}
