/*
 * Serves pages of passes through an in-memory cache in PassCacheManager, keyed by status, page
 * size and page, and reads the device's passes from the local store. Activation goes to the
 * server, writes the returned passes to the local store and clears the whole memory cache, so
 * later getPasses calls fetch again. Transfer, attaching and unattached passes go straight to the
 * remote store.
 */
package co.tallato.data.passes

import co.tallato.data.RepositoryImpl
import co.tallato.data.net.manager.NetworkManager
import co.tallato.data.passes.local.PassesLocalEntityStore
import co.tallato.data.passes.remote.PassesRemoteEntityStore
import co.tallato.domain.model.common.BMResponse
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.unattached_pass.AttachPassRequest
import co.tallato.domain.model.unattached_pass.AttachPassResponse
import co.tallato.domain.model.unattached_pass.UnAttachPassResponse
import co.tallato.domain.repository.PassesRepository
import co.tallato.sdk.Pass
import co.tallato.sdk.Passes
import co.tallato.sdk.passcache.PassCacheManager
import kotlinx.coroutines.Deferred
import rx.Observable

class PassesRepositoryImpl(networkManager: NetworkManager,
                           remoteStore: PassesRemoteEntityStore,
                           localStore: PassesLocalEntityStore) :
    RepositoryImpl<PassesRemoteEntityStore, PassesLocalEntityStore>(networkManager, remoteStore, localStore),
    PassesRepository {

    override fun getPasses(status: String, pageSize: String, page: String): Observable<Passes> {
        // E.g. status active, size 20, page 1 gives key "active/20/1"; each page is cached on its
        // own.
        val request = "$status/$pageSize/$page"
        // A cached page returns at once, with no network call.
        PassCacheManager.get().getPasses(request)?.let { return Observable.just(it) }
        // Only emitted results are cached; an error caches nothing.
        return remoteStore.getPasses(status, pageSize, page).doOnNext { PassCacheManager.get().putPasses(request, it) }
    }

    /**
     * fromCallable defers the local read until someone subscribes.
     */
    override fun getDevicePasses(): Observable<List<Pass>> = Observable.fromCallable { localStore.getPasses() }

    /** The lists in memory are emptied too, as the passes' statuses changed. */
    override fun activatePasses(passUuids: List<String>): Observable<Passes> =
        remoteStore.activatePasses(passUuids).doOnNext {
            // A null passes list updates the local store with an empty one.
            localStore.updatePasses(it.passes.orEmpty())
            // Runs after the local update, for each emitted result.
            PassCacheManager.get().evictAll()
        }

    override fun transferPassAsync(passUuid: String, destination: String): Deferred<BMResponse> =
        remoteStore.transferPassAsync(passUuid, destination)

    override suspend fun attachPassesToFareMedium(attachPassRequest: AttachPassRequest): Response<AttachPassResponse> =
        remoteStore.attachPassesToFareMedium(attachPassRequest)

    override suspend fun getUnattachedPasses(): Response<UnAttachPassResponse> = remoteStore.getUnattachedPasses()
}
