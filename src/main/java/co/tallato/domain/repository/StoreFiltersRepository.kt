/*
 * Declares one suspend search that returns store filter data for an optional search body and an
 * optional child organization.
 */
package co.tallato.domain.repository

import co.tallato.domain.model.common.Response
import co.tallato.domain.model.store.filter.SearchResponseData
import co.tallato.sdk.post_body.PostSearch

interface StoreFiltersRepository : Repository {
    suspend fun getStoreFilters(postSearch: PostSearch?, childOrganizationUUid: String?): Response<SearchResponseData>
}
