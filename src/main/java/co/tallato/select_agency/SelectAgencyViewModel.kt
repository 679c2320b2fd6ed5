/*
 * Fetches the agencies through GetAgencyListUseCase and publishes the outcome for a screen to
 * observe: displayLiveData carries the loading or content state, agencyListLiveData the agencies,
 * and the inherited errorLiveData any failure.
 */
package co.tallato.select_agency

import androidx.lifecycle.MutableLiveData

import co.tallato.base.BaseViewModel
import co.tallato.domain.interactor.agency.GetAgencyListUseCase
import co.tallato.domain.model.agency.Agency
import co.tallato.domain.model.common.Display
import co.tallato.domain.model.common.Result

import javax.inject.Inject

import kotlinx.coroutines.launch

import org.octa.tallato.R

/**
 * The agencies to pick from: getAgencyList() shows the loading state, then the server's list (or
 * its first error).
 */
class SelectAgencyViewModel @Inject constructor(
    private val getAgencyListUseCase: GetAgencyListUseCase
) : BaseViewModel() {

    val agencyListLiveData = MutableLiveData<List<Agency>>()
    val displayLiveData = MutableLiveData<Display>()

    fun getAgencyList() {
        // Set before the request starts, so the loading state shows while uiScope waits; a failure
        // never replaces it, so it stays on loading beside the error.
        displayLiveData.value = Display.EmptyState.Loading(R.drawable.ic_multiple_tickets_filled, R.string.loading)
        uiScope.launch {
            when (val result = getAgencyListUseCase(Unit)) {
                is Result.Success -> {
                    displayLiveData.value = Display.EmptyState.ShowContent()
                    // A null list is published as an empty one, so observers always receive a
                    // list.
                    agencyListLiveData.value = result.data.orEmpty()
                }
                is Result.Failure -> errorLiveData.value = result.bmError.first()
                is Result.Loading -> Unit
            }
        }
    }
}
