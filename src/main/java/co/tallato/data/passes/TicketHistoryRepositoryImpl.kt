/*
 * Reads one page of ticket history from the server through the passes remote store. Nothing is
 * read from the local store or written to it.
 */
package co.tallato.data.passes

import co.tallato.data.RepositoryImpl
import co.tallato.data.net.manager.NetworkManager
import co.tallato.data.passes.local.PassesLocalEntityStore
import co.tallato.data.passes.remote.PassesRemoteEntityStore
import co.tallato.domain.model.common.BMResponse
import co.tallato.domain.repository.TicketHistoryRepository
import kotlinx.coroutines.Deferred

class TicketHistoryRepositoryImpl(networkManager: NetworkManager,
                                  remoteStore: PassesRemoteEntityStore,
                                  localStore: PassesLocalEntityStore) :
    RepositoryImpl<PassesRemoteEntityStore, PassesLocalEntityStore>(networkManager, remoteStore, localStore),
    TicketHistoryRepository {

    /**
     * All three paging arguments go through unchanged, including a null pageToken. The remote
     * store then adds the device osi as a fourth argument.
     */
    override fun getTicketHistoryAsync(perPage: Int, status: String, pageToken: String?): Deferred<BMResponse> =
        remoteStore.getTicketHistoryAsync(perPage, status, pageToken)
}
