/*
 * Fetches store filters from the remote store on every call. The network manager and local store
 * only go to the base repository, so this method has no caching or offline fallback.
 */
package co.tallato.data.newStoreFilters

import co.tallato.data.RepositoryImpl
import co.tallato.data.net.manager.NetworkManager
import co.tallato.data.newStoreFilters.local.NewFiltersLocalEntityStore
import co.tallato.data.newStoreFilters.remote.NewFiltersRemoteEntityStore
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.store.filter.SearchResponseData
import co.tallato.domain.repository.StoreFiltersRepository
import co.tallato.sdk.post_body.PostSearch

class NewFiltersRepositoryImpl(networkManager: NetworkManager,
                               remoteEntityStore: NewFiltersRemoteEntityStore,
                               localEntityStore: NewFiltersLocalEntityStore) :
    RepositoryImpl<NewFiltersRemoteEntityStore, NewFiltersLocalEntityStore>(
        networkManager,
        remoteEntityStore,
        localEntityStore
    ), StoreFiltersRepository {
    /**
     * A null postSearch or childOrganizationUUid is passed on unchanged, and the remote store
     * decides how to handle it.
     */
    override suspend fun getStoreFilters(postSearch: PostSearch?, childOrganizationUUid: String?): Response<SearchResponseData> {
        return remoteEntityStore.getStoreFilters(postSearch, childOrganizationUUid)
    }
}
