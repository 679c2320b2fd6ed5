/*
 * Declares the remote call that suspends until the store filter search response arrives; either
 * argument may be null.
 */
package co.tallato.data.newStoreFilters.remote

import co.tallato.data.data_store.remote.RemoteEntityStore
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.store.filter.SearchResponseData
import co.tallato.sdk.post_body.PostSearch

interface NewFiltersRemoteEntityStore: RemoteEntityStore {
    suspend fun getStoreFilters(postSearch: PostSearch?, childOrganizationUUid: String?): Response<SearchResponseData>
}
