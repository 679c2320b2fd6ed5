package co.tallato.domain.repository

import co.tallato.domain.model.common.Response
import co.tallato.domain.model.ticket_storage.TransferPassResponse

interface TransferPassRepository : Repository {
    /** Moves the pass to a destination of TicketStorageTargetType ("cloud", "device" for this device). */
    suspend fun transferPass(passUuid: String, destination: String): Response<TransferPassResponse>
}
