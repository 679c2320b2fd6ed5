/*
 * Each entry point launches on uiScope and reports through LiveData. displayLoading tells which
 * call runs, and the results go to fareMediumList and transferBalanceStatus, with errors in the
 * inherited errorLiveData. getAutoLoadConfig only sets maxCardLimit, which has no LiveData.
 * Callers must therefore read it after that call completes, and until a success it stays 0.
 */
package co.tallato.transfer_balance

import androidx.lifecycle.MutableLiveData

import co.tallato.base.BaseViewModel
import co.tallato.domain.interactor.fare_medium.GetAutoLoadConfigUseCase
import co.tallato.domain.interactor.fare_medium.TransferBalanceRequestData
import co.tallato.domain.interactor.fare_medium.TransferBalanceUseCase
import co.tallato.domain.model.common.BMError
import co.tallato.domain.model.common.Result
import co.tallato.domain.model.fare_medium.FareMedium
import co.tallato.domain.repository.FareMediumRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import javax.inject.Inject

/**
 * Moves balance between two of the rider's cards: the cards from the server, the most a card may
 * hold (from the autoload configuration) and the transfer itself.
 */
class TransferBalanceViewModel @Inject constructor(
    private val fareMediumRepository: FareMediumRepository,
    private val getAutoLoadConfigUseCase: GetAutoLoadConfigUseCase,
    private val transferBalanceUseCase: TransferBalanceUseCase
) : BaseViewModel() {

    /**
     * displayLoading returns to IDLE after both success and failure.
     */
    enum class DisplayState { TRANSFERRING_BALANCE, GETTING_FARE_MEDIUM_LIST, IDLE }

    val displayLoading = MutableLiveData<DisplayState>()
    val fareMediumList = MutableLiveData<List<FareMedium>?>()
    val transferBalanceStatus = MutableLiveData<Boolean>()

    /** The highest balance a card may reach, in cents. */
    var maxCardLimit: Int = 0
        private set

    fun getFareMediums() = uiScope.launch {
        displayLoading.value = DisplayState.GETTING_FARE_MEDIUM_LIST
        try {
            // toBlocking().first() waits for the Observable's first emission on the IO dispatcher,
            // which keeps the main thread free. An error, or an empty stream, throws and is caught
            // below.
            val cards = withContext(Dispatchers.IO) { fareMediumRepository.getFareMediums(false, emptyMap()).toBlocking().first() }
            displayLoading.value = DisplayState.IDLE
            fareMediumList.value = cards
        } catch (e: Exception) {
            displayLoading.value = DisplayState.IDLE
            errorLiveData.value = BMError.fromThrowable(e)
        }
    }

    fun getAutoLoadConfig() = uiScope.launch {
        // When the data is missing the limit falls back to 0. A failure reports only its first
        // error.
        when (val result = getAutoLoadConfigUseCase(Unit)) {
            is Result.Success -> maxCardLimit = result.data?.maxCardLimit ?: 0
            is Result.Failure -> errorLiveData.value = result.bmError.first()
            else -> {}
        }
    }

    /**
     * transferBalanceStatus is only ever set to true, so failures reach observers through
     * errorLiveData alone.
     */
    fun transferBalance(fromUuid: String, toUuid: String, amount: Int, isCommuterFund: Boolean) = uiScope.launch {
        displayLoading.value = DisplayState.TRANSFERRING_BALANCE
        val result = transferBalanceUseCase(TransferBalanceRequestData(fromUuid, toUuid, amount, isCommuterFund))
        displayLoading.value = DisplayState.IDLE
        when (result) {
            is Result.Success -> transferBalanceStatus.value = true
            is Result.Failure -> errorLiveData.value = result.bmError.first()
            else -> {}
        }
    }
}
