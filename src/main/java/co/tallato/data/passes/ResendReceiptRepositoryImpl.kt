/*
 * Hands a request to resend the receipt for one order straight to the passes remote store and
 * returns the server's pending answer. The network manager and the local store only go up to
 * RepositoryImpl, and no data is kept.
 */
package co.tallato.data.passes

import co.tallato.data.RepositoryImpl
import co.tallato.data.net.manager.NetworkManager
import co.tallato.data.passes.local.PassesLocalEntityStore
import co.tallato.data.passes.remote.PassesRemoteEntityStore
import co.tallato.domain.model.common.BMResponse
import co.tallato.domain.repository.ResendReceiptRepository
import kotlinx.coroutines.Deferred

class ResendReceiptRepositoryImpl(networkManager: NetworkManager,
                                  remoteStore: PassesRemoteEntityStore,
                                  localStore: PassesLocalEntityStore) :
    RepositoryImpl<PassesRemoteEntityStore, PassesLocalEntityStore>(networkManager, remoteStore, localStore),
    ResendReceiptRepository {

    /**
     * The Deferred comes back as the remote store built it, so whether the call has already
     * started depends on that store.
     */
    override fun resendReceiptAsync(orderUUID: String): Deferred<BMResponse> = remoteStore.resendReceiptAsync(orderUUID)
}
