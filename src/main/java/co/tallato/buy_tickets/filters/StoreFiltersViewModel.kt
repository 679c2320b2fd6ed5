package co.tallato.buy_tickets.filters

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import co.tallato.domain.interactor.newStoreFilters.StoreFilterUseCase
import co.tallato.domain.model.common.BMError
import co.tallato.domain.model.common.Result
import co.tallato.domain.model.store.filter.FilterResult
import co.tallato.sdk.post_body.AppliedFilter
import co.tallato.sdk.post_body.PostSearch

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The store's filters for the values chosen so far. The screens read each live data both as a
 * property and through its getter, so each has both (as CustomerMobileApp's component).
 */
class StoreFiltersViewModel @Inject constructor(private val storeFilterUseCase: StoreFilterUseCase) : ViewModel() {

    enum class DisplayState { FETCHING_FILTERS, FILTERS_FETCHED }

    private var loadJob: Job? = null

    @get:JvmName("displayStatusLiveData")
    val displayStatus = MutableLiveData<DisplayState>()

    @get:JvmName("errorLiveDataOf")
    val errorLiveData = MutableLiveData<BMError>()

    /** The filters to show next; null until the first answer. */
    @get:JvmName("filtersLiveDataOf")
    val filtersLiveData = MutableLiveData<List<FilterResult>?>()

    fun getDisplayStatus(): LiveData<DisplayState> = displayStatus

    fun getErrorLiveData(): LiveData<BMError> = errorLiveData

    fun getFiltersLiveData(): LiveData<List<FilterResult>?> = filtersLiveData

    /** Asks the server for the filters that follow [appliedFilters], for the fare medium and agency if given. */
    fun loadFilters(appliedFilters: List<AppliedFilter>, fareMediumId: String?, agencyUuid: String?) {
        displayStatus.value = DisplayState.FETCHING_FILTERS
        val postSearch = PostSearch(appliedFilters = ArrayList(appliedFilters), fareMediaId = fareMediumId)
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            val result = storeFilterUseCase(StoreFilterUseCase.StoreFilterValue(postSearch, agencyUuid))
            displayStatus.value = DisplayState.FILTERS_FETCHED
            when (result) {
                is Result.Success -> filtersLiveData.value = result.data?.filterResults.orEmpty()
                is Result.Failure -> errorLiveData.value = result.bmError.first()
                is Result.Loading -> Unit
            }
        }
    }
}
