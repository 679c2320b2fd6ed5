/*
 * load starts two independent Rx requests on the io scheduler and observes both on the main
 * thread. One reads the card's passes, the other the rider's cards without the source card. Either
 * failure goes through onError, so when both fail the later error is the one left in
 * errorLiveData. transferPass runs as a coroutine, and a server error list and a thrown exception
 * end in the same branch. onCleared clears the subscriptions.
 */
package co.tallato.manage.transfer_pass

import androidx.lifecycle.MutableLiveData
import co.tallato.base.BaseViewModel
import co.tallato.domain.model.common.BMError
import co.tallato.domain.model.common.Display
import co.tallato.domain.model.common.ErrorHandler
import co.tallato.domain.model.fare_medium.FareMedium
import co.tallato.domain.model.fare_medium.TransferPassRequestData
import co.tallato.domain.model.fare_medium.fares.Fare
import co.tallato.domain.repository.FareMediumRepository
import kotlinx.coroutines.launch
import org.octa.tallato.R
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * Moving a pass from one card to another: the passes on the card, the rider's other cards, and
 * the move; [transferredLiveData] then holds the card the pass went to.
 */
class TransferPassViewModel(
    private val fareMediumRepository: FareMediumRepository,
    private val errorHandler: ErrorHandler
) : BaseViewModel() {

    val faresLiveData = MutableLiveData<List<Fare>>()
    val otherFareMediumsLiveData = MutableLiveData<List<FareMedium>>()
    val displayLiveData = MutableLiveData<Display>()
    val transferredLiveData = MutableLiveData<FareMedium>()
    /**
     * Holds both load requests so onCleared can stop them.
     */
    private val subscriptions = CompositeSubscription()

    /** Reads the passes on [fareMedium] and the rider's other cards. */
    fun load(fareMedium: FareMedium) {
        displayLiveData.value = Display.EmptyState.Loading(R.drawable.tickets_material, R.string.loading)
        subscriptions.add(fareMediumRepository.getFareMediumContents(fareMedium.uuid, false)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ contents ->
                displayLiveData.value = if (contents.fares.isEmpty()) {
                    // An empty pass list shows the no-passes state, but the empty list is still
                    // posted below.
                    Display.EmptyState.ShowNoData(R.drawable.tickets_material, R.string.transfer_pass_no_passes)
                } else {
                    Display.EmptyState.ShowContent()
                }
                faresLiveData.value = contents.fares
            }, ::onError))
        // The source card is removed by uuid, so the sheet never offers moving a pass to its own
        // card.
        subscriptions.add(fareMediumRepository.getFareMediums(false, emptyMap())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ fareMediums ->
                otherFareMediumsLiveData.value = fareMediums.filter { it.uuid != fareMedium.uuid }
            }, ::onError))
    }

    /** Moves [fare] from [from] to [to]. */
    fun transferPass(from: FareMedium, fare: Fare, to: FareMedium) {
        // Loading replaces the list until the coroutine finishes.
        displayLiveData.value = Display.EmptyState.Loading(R.drawable.tickets_material, R.string.loading)
        uiScope.launch {
            // Both paths give an error list, so one check below decides the outcome.
            val errors = try {
                // A pass with no uuid is sent as an empty string.
                fareMediumRepository.transferPass(from.uuid, TransferPassRequestData(fare.uuid.orEmpty(), to.uuid)).errors
            } catch (e: Exception) {
                errorHandler.getErrors(e)
            }
            // Content comes back before the outcome is posted, whether it succeeded or not.
            displayLiveData.value = Display.EmptyState.ShowContent()
            // An empty list means success; otherwise only the first error is reported.
            if (errors.isEmpty()) transferredLiveData.value = to else errorLiveData.value = errors.first()
        }
    }

    /**
     * Shared by both load requests; it clears Loading so the error does not sit under a spinner.
     */
    private fun onError(throwable: Throwable) {
        displayLiveData.value = Display.EmptyState.ShowContent()
        errorLiveData.value = BMError.fromThrowable(throwable)
    }

    override fun onCleared() {
        subscriptions.clear()
        super.onCleared()
    }
}
