/*
 * Lists the rider's cards as an Rx request observed on the main thread, and attaches the passes
 * through a coroutine use case. The online flag, set by the screen, changes the repository's first
 * argument. Every list result, or list failure, first stops swipe refresh and then posts the
 * empty, content or error state. A successful attach replaces the screen with a Success state
 * rather than posting a separate result.
 */
package co.tallato.manage.unattach_passes

import androidx.lifecycle.MutableLiveData
import co.tallato.base.BaseViewModel
import co.tallato.domain.interactor.unattach_pass.AttachPassesUseCase
import co.tallato.domain.model.common.BMError
import co.tallato.domain.model.common.Display
import co.tallato.domain.model.common.Result
import co.tallato.domain.model.fare_medium.FareMedium
import co.tallato.domain.model.unattached_pass.AttachPassRequest
import co.tallato.domain.repository.FareMediumRepository
import kotlinx.coroutines.launch
import org.octa.tallato.R
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * The rider's cards to put the chosen unattached passes on, and the attaching; once attached, the
 * screen shows the success state, whose button leads to the cards.
 */
class FareMediumListToAttachPassViewModel(
    private val fareMediumRepository: FareMediumRepository,
    private val attachPassesUseCase: AttachPassesUseCase
) : BaseViewModel() {

    val fareMediumLiveData = MutableLiveData<List<FareMedium>>()
    val displayLiveData = MutableLiveData<Display>()
    private val subscriptions = CompositeSubscription()
    /**
     * Starts true; only setOnline changes it.
     */
    private var isOnline = true

    fun setOnline(online: Boolean) {
        isOnline = online
    }

    /**
     * Full-screen loading before the first fetch.
     */
    fun showLoadingAndGetFareMediums() {
        displayLiveData.value = Display.EmptyState.Loading(R.drawable.tickets_material, R.string.loading)
        getFareMediums()
    }

    /**
     * Fetches without posting Loading, leaving whatever the screen already shows.
     */
    fun getFareMediums() {
        // Offline passes true as the first argument; online passes false.
        subscriptions.add(fareMediumRepository.getFareMediums(!isOnline, emptyMap())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ fareMediums ->
                displayLiveData.value = Display.SwipeRefreshLayout(false)
                displayLiveData.value = if (fareMediums.isEmpty()) {
                    Display.EmptyState.ShowNoData(R.drawable.tickets_material, R.string.transfer_virtual_card_no_cards_available)
                } else {
                    Display.EmptyState.ShowContent()
                }
                // The list is posted even when empty, after the no-cards state.
                fareMediumLiveData.value = fareMediums
            }, {
                displayLiveData.value = Display.SwipeRefreshLayout(false)
                // A failure keeps the current list visible and reports the error separately.
                displayLiveData.value = Display.EmptyState.ShowContent()
                errorLiveData.value = BMError.fromThrowable(it)
            }))
    }

    /**
     * The uuids and the card id go in one request, so all chosen passes go to the same card.
     */
    fun attachPassesToFareMedium(passUuids: ArrayList<String>, fareMediumId: String) {
        displayLiveData.value = Display.EmptyState.Loading(R.drawable.tickets_material, R.string.loading)
        uiScope.launch {
            when (val result = attachPassesUseCase(AttachPassRequest(passUuids, fareMediumId))) {
                is Result.Success -> displayLiveData.value = Display.EmptyState.Success(R.drawable.check_material,
                    R.string.attach_passes_success_title, R.string.attach_passes_success_message, R.string.attach_passes_view_cards)
                is Result.Failure -> {
                    // A failure only clears Loading, keeping the card list so the rider can pick
                    // again.
                    displayLiveData.value = Display.EmptyState.ShowContent()
                    errorLiveData.value = result.bmError.first()
                }
                else -> {}
            }
        }
    }

    /**
     * Stops the card list request still running when the view model is cleared.
     */
    override fun onCleared() {
        subscriptions.clear()
        super.onCleared()
    }
}
