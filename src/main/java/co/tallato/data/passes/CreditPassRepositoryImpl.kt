/*
 * Credits a pass from a deep link token, then keeps on the device those returned passes that are
 * locked to a device.
 */
package co.tallato.data.passes

import co.tallato.data.RepositoryImpl
import co.tallato.data.net.manager.NetworkManager
import co.tallato.data.passes.local.PassesLocalEntityStore
import co.tallato.data.passes.remote.PassesRemoteEntityStore
import co.tallato.domain.model.common.BMResponse
import co.tallato.domain.model.credit_pass.CreditPassRequest
import co.tallato.domain.repository.CreditPassRepository

class CreditPassRepositoryImpl(networkManager: NetworkManager,
                               remoteStore: PassesRemoteEntityStore,
                               localStore: PassesLocalEntityStore) :
    RepositoryImpl<PassesRemoteEntityStore, PassesLocalEntityStore>(networkManager, remoteStore, localStore),
    CreditPassRepository {

    /**
     * The save runs only after the call returns; a call that throws saves nothing.
     */
    override suspend fun creditPass(creditPassRequest: CreditPassRequest, deeplinkJwtToken: String): BMResponse {
        val response = remoteStore.creditPass(creditPassRequest, deeplinkJwtToken)
        // A null data or passes list saves an empty list; e.g. three passes where one has a
        // non-empty lockedToDevice save just that one.
        localStore.savePasses(response.data?.passes.orEmpty().filter { it.lockedToDevice.isNotEmpty() })
        return response
    }
}
