/*
 * Each server call runs in uiScope: it first posts a Loading state to displayLiveData, then on
 * success switches to content and publishes its payload. On failure it posts only the first error,
 * tagged with CATEGORIES or CREATE, and the Loading state stays until the screen calls hideLoading
 * or posts another state. The screen is expected to load the categories before offering creation,
 * since the category list comes from getFareMediaCategories.
 */
package co.tallato.manage.createOrLinkVirtualCard.createVirtualCard

import androidx.lifecycle.MutableLiveData
import co.tallato.base.BaseViewModel
import co.tallato.domain.interactor.UseCase
import co.tallato.domain.interactor.manage.CreateVirtualCardUseCase
import co.tallato.domain.interactor.manage.FareMediaCategoriesUseCase
import co.tallato.domain.interactor.manage.VirtualCardUseCaseValue
import co.tallato.domain.model.common.BMError
import co.tallato.domain.model.common.Data
import co.tallato.domain.model.common.Display
import co.tallato.domain.model.common.Result
import co.tallato.domain.model.fare_medium.FareCategory
import co.tallato.domain.model.manage.VirtualCard
import kotlinx.coroutines.launch
import org.octa.tallato.R
import javax.inject.Inject

/**
 * Creates a virtual card: the rider categories from the server, then the card. A failed call
 * reports its error with the call it came from (1 categories, 2 create), which a retry repeats.
 */
class CreateVirtualCardViewModel @Inject constructor(
    private val fareMediaCategoriesUseCase: FareMediaCategoriesUseCase,
    private val createVirtualCardUseCase: CreateVirtualCardUseCase
) : BaseViewModel() {

    /**
     * Holds null when the success carried no payload, because the value is read through
     * result.data?.
     */
    val fareMediaCategoriesLiveData = MutableLiveData<List<FareCategory>?>()
    val createVirtualCardLiveData = MutableLiveData<Data>()
    /**
     * The Int is CATEGORIES or CREATE, so the observer knows which of the two calls to repeat.
     */
    val errorVirtualLiveData = MutableLiveData<Pair<BMError, Int>>()
    val displayLiveData = MutableLiveData<Display>()
    /**
     * Unit carries nothing; only the call code passed to showOfflineEmptyLayout matters to the
     * observer.
     */
    val networkErrorLiveData = MutableLiveData<Pair<Unit, Int>>()

    /**
     * The state is posted before the use case suspends, so the loading view shows for the whole
     * request.
     */
    fun getFareMediaCategories() = uiScope.launch {
        displayLiveData.value = Display.EmptyState.Loading(R.drawable.available_passes_empty_state, R.string.loading)
        when (val result = fareMediaCategoriesUseCase(UseCase.EmptyRequestValues())) {
            is Result.Success -> {
                displayLiveData.value = Display.EmptyState.ShowContent()
                fareMediaCategoriesLiveData.value = result.data?.fareCategories
            }
            is Result.Failure -> errorVirtualLiveData.value = result.bmError.first() to CATEGORIES
            else -> {}
        }
    }

    /**
     * fareMediaId may be null and is passed into VirtualCard unchanged; the nickname is required.
     */
    fun createVirtualCard(fareMediaId: String?, fareMediaNickName: String) = uiScope.launch {
        displayLiveData.value = Display.EmptyState.Loading(R.drawable.available_passes_empty_state, R.string.loading)
        when (val result = createVirtualCardUseCase(VirtualCardUseCaseValue(VirtualCard(fareMediaId, fareMediaNickName)))) {
            is Result.Success -> {
                displayLiveData.value = Display.EmptyState.ShowContent()
                // A success without a payload still posts an empty Data, so observers of this
                // LiveData always see a value on success.
                createVirtualCardLiveData.value = result.data ?: Data()
            }
            is Result.Failure -> errorVirtualLiveData.value = result.bmError.first() to CREATE
            else -> {}
        }
    }

    /**
     * The Error state has no description (null) and a sign-in button.
     */
    fun showSignInEmptyLayout() {
        displayLiveData.value = Display.EmptyState.Error(R.drawable.error_material, R.string.you_are_signed_out, null, R.string.sign_in)
    }

    /** The connection error of the call [type], with a retry. */
    fun showOfflineEmptyLayout(type: Int) {
        networkErrorLiveData.value = Unit to type
    }

    fun hideLoading() {
        displayLiveData.value = Display.EmptyState.ShowContent()
    }

    /**
     * The codes travel with errors and offline states; for example, a failed create posts (error,
     * 2), so a retry calls createVirtualCard again.
     */
    private companion object {
        const val CATEGORIES = 1
        const val CREATE = 2
    }
}
