/*
 * A suspending use case that asks StoreFiltersRepository for the filters matching a PostSearch,
 * scoped by an optional child organization uuid. The BmErrorHandler is handed to UseCaseV2.
 */
package co.tallato.domain.interactor.newStoreFilters

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.common.BmErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.store.filter.SearchResponseData
import co.tallato.domain.repository.StoreFiltersRepository
import co.tallato.sdk.post_body.PostSearch
import javax.inject.Inject

/** The store filters to show for the filters chosen so far (and the agency shopped for, if any). */
class StoreFilterUseCase @Inject constructor(
    private val storeFiltersRepository: StoreFiltersRepository,
    bmErrorHandler: BmErrorHandler
) : UseCaseV2<StoreFilterUseCase.StoreFilterValue, SearchResponseData>(bmErrorHandler) {

    /**
     * This is the request value. A null childOrganizationUuid is passed on as null, and no agency
     * is added here.
     */
    class StoreFilterValue(val postSearch: PostSearch, val childOrganizationUuid: String?)

    /**
     * Both fields go to the repository in this order, unchanged.
     */
    override suspend fun execute(requestValues: StoreFilterValue): Response<SearchResponseData> =
        storeFiltersRepository.getStoreFilters(requestValues.postSearch, requestValues.childOrganizationUuid)
}
