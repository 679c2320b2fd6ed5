/*
 * Turns the fare capping use case's result into two observable streams, one holding the caps and
 * one holding the display state. Errors go instead to the errorLiveData inherited from
 * BaseViewModel, and the coroutine runs in the inherited uiScope.
 */
package co.tallato.fare_capping

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import co.tallato.base.BaseViewModel
import co.tallato.domain.interactor.fare_capping.GetFareCappingUseCase
import co.tallato.domain.model.common.Display
import co.tallato.domain.model.common.Result
import co.tallato.domain.model.fare_capping.FareCapping

import javax.inject.Inject

import kotlinx.coroutines.launch

import org.octa.tallato.R

/**
 * The account's fare caps: getFareCapping() shows the loading state, then the caps, the no-data
 * state for none, or the first error.
 */
class FareCappingViewModel @Inject constructor(
    private val getFareCappingUseCase: GetFareCappingUseCase
) : BaseViewModel() {

    /**
     * Written only after a success, so observers keep the previous list while a new request loads
     * or after one fails.
     */
    private val fareCappingLiveData = MutableLiveData<List<FareCapping>>()
    private val displayLiveData = MutableLiveData<Display>()

    fun getFareCappingLiveData(): LiveData<List<FareCapping>> = fareCappingLiveData

    fun getDisplayLiveData(): LiveData<Display> = displayLiveData

    fun getFareCapping() {
        // Set before launching, so the loading state is posted before the coroutine runs.
        displayLiveData.value = Display.EmptyState.Loading(R.drawable.ic_farecapping_filled, R.string.loading)
        uiScope.launch {
            // The use case takes Unit as its parameter; a Loading result changes nothing.
            when (val result = getFareCappingUseCase(Unit)) {
                is Result.Success -> {
                    // A null list is treated as empty; for example, null gives emptyList, which
                    // leads to the no-data state.
                    val caps = result.data.orEmpty()
                    // The display state is set before the list, so the list observer runs after
                    // the content or no-data state is already in place.
                    displayLiveData.value = if (caps.isEmpty()) {
                        Display.EmptyState.ShowNoData(R.drawable.ic_farecapping_filled, R.string.fare_capping_no_fare_caps_found)
                    } else {
                        Display.EmptyState.ShowContent()
                    }
                    fareCappingLiveData.value = caps
                }
                is Result.Failure -> errorLiveData.value = result.bmError.first()
                is Result.Loading -> Unit
            }
        }
    }
}
