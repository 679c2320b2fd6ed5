package co.tallato.data.filters.remote

import co.tallato.domain.model.store.filter.Filter
import co.tallato.domain.model.store.filter.FilterResult
import rx.Observable

/**
 * Fetches the filter results as an Observable list; unlike the remote stores beside it, it does
 * not extend RemoteEntityStore.
 */
interface FiltersRemoteEntityStore {
    fun getResults(filter: Filter): Observable<List<FilterResult>>
}
