/*
 * Fetches filter results over the REST API and unwraps the response envelope into a plain list of
 * results. On each call it picks the signed-in or signed-out endpoint. The API client field it
 * uses is the one the injected constructor hands to the parent store.
 */
package co.tallato.data.filters.remote;

import android.app.Application;

import co.tallato.data.net.OvertureRestApi;
import co.tallato.data.net.store.OvertureRestApiStore;
import co.tallato.data.sdk.SDK;
import co.tallato.domain.model.common.BMResponse;
import co.tallato.domain.model.store.filter.Filter;
import co.tallato.domain.model.store.filter.FilterResult;

import java.util.List;

import javax.inject.Inject;

import retrofit2.Response;

import rx.Observable;

public class FiltersRemoteEntityStoreImpl extends OvertureRestApiStore
		implements FiltersRemoteEntityStore {

	@Inject
	FiltersRemoteEntityStoreImpl(Application context, OvertureRestApi overtureRestApi) {
		super(context, overtureRestApi);
	}

	@Override
	public Observable<List<FilterResult>> getResults(Filter filter) {
		Observable<Response<BMResponse>> filtersObservable;
		// The sign-in state is read when getResults is called, not when the observable is
		// subscribed.
		if (SDK.isUserSignedIn()) {
			filtersObservable = overtureRestApi.getSignedInResults(filter);
		} else {
			filtersObservable = overtureRestApi.getSignedOutResults(filter);
		}

		// Each HTTP response is mapped by reading its body, then its data, then its filter
		// results. No status code is inspected at this step.
		return filtersObservable.map(bmResponseResponse ->
			bmResponseResponse.body().getData().getFilterResults());
	}
}
