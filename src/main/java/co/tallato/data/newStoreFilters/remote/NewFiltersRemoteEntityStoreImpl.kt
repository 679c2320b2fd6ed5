/*
 * Requests product filters from the server through the coroutine API held by the base store.
 */
package co.tallato.data.newStoreFilters.remote

import android.app.Application
import co.tallato.data.net.CoroutineOvertureApi
import co.tallato.data.net.OvertureRestApi
import co.tallato.data.net.store.OvertureRestApiStore
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.store.filter.SearchResponseData
import co.tallato.sdk.post_body.PostSearch

class NewFiltersRemoteEntityStoreImpl(application: Application, overtureRestApi: OvertureRestApi,
                                      coroutineOvertureApi: CoroutineOvertureApi) :
    OvertureRestApiStore(application, overtureRestApi, coroutineOvertureApi), NewFiltersRemoteEntityStore {
    override suspend fun getStoreFilters(postSearch: PostSearch?, childOrganizationUUid: String?): Response<SearchResponseData> {
       // With no child organization, only the search body is sent. Otherwise the UUID goes in an
       // extra map under child_organization_uuid, e.g. "abc" gives {child_organization_uuid=abc}.
       return if (childOrganizationUUid == null) coroutineOvertureApi.getProductFilters(postSearch)
        else coroutineOvertureApi.getProductFilters(postSearch, hashMapOf("child_organization_uuid" to childOrganizationUUid))
    }
}
