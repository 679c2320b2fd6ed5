/*
 * Transfers one pass to a destination through the passes remote store. It suspends until the
 * server answers, where the sibling repositories return a Deferred.
 */
package co.tallato.data.passes

import co.tallato.data.RepositoryImpl
import co.tallato.data.net.manager.NetworkManager
import co.tallato.data.passes.local.PassesLocalEntityStore
import co.tallato.data.passes.remote.PassesRemoteEntityStore
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.ticket_storage.TransferPassResponse
import co.tallato.domain.repository.TransferPassRepository

class TransferPassRepositoryImpl(networkManager: NetworkManager,
                                 remoteStore: PassesRemoteEntityStore,
                                 localStore: PassesLocalEntityStore) :
    RepositoryImpl<PassesRemoteEntityStore, PassesLocalEntityStore>(networkManager, remoteStore, localStore),
    TransferPassRepository {

    /**
     * Calls the suspending transferPass, not transferPassAsync. The remote store packs the
     * destination and the device osi into the request map.
     */
    override suspend fun transferPass(passUuid: String, destination: String): Response<TransferPassResponse> =
        remoteStore.transferPass(passUuid, destination)
}
