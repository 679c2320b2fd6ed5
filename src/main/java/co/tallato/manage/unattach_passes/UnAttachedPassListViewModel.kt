/*
 * Both loadPasses and onSwipeRefresh show an indicator and then share fetchPasses. When the screen
 * has marked itself offline, fetchPasses posts an error state with a retry and makes no call.
 * Otherwise it calls the use case in uiScope, stops refreshing, and posts the empty, content or
 * error state. Each error state's retry calls loadPasses again.
 */
package co.tallato.manage.unattach_passes

import androidx.lifecycle.MutableLiveData
import co.tallato.base.BaseViewModel
import co.tallato.domain.interactor.unattach_pass.GetUnattachedPassesUseCase
import co.tallato.domain.model.common.Display
import co.tallato.domain.model.common.Result
import co.tallato.sdk.Pass
import kotlinx.coroutines.launch
import org.octa.tallato.R

/**
 * The rider's passes that wait to be put on a card, from the server.
 */
class UnAttachedPassListViewModel(
    private val getUnattachedPassesUseCase: GetUnattachedPassesUseCase
) : BaseViewModel() {

    val displayLiveData = MutableLiveData<Display>()
    val unAttachPassLiveData = MutableLiveData<List<Pass>>()
    /**
     * Starts true, so the first load calls the server until the screen reports offline.
     */
    private var isOnline = true

    fun setOnline(online: Boolean) {
        isOnline = online
    }

    /**
     * Full-screen loading, used for first loads and for retries from an error state.
     */
    fun loadPasses() {
        displayLiveData.value = Display.EmptyState.Loading(R.drawable.tickets_material, R.string.loading)
        fetchPasses()
    }

    /**
     * Shows the pull indicator instead of full-screen loading.
     */
    fun onSwipeRefresh() {
        displayLiveData.value = Display.SwipeRefreshLayout(true)
        fetchPasses()
    }

    private fun fetchPasses() {
        // Retry runs loadPasses, which checks the flag again, so it stays on this error until
        // setOnline(true).
        if (!isOnline) {
            displayLiveData.value = Display.SwipeRefreshLayout(false)
            displayLiveData.value = Display.EmptyState.Error(R.drawable.error_material, R.string.popup_error,
                R.string.report_connection_error_message, R.string.popup_retry) { loadPasses() }
            return
        }
        uiScope.launch {
            val result = getUnattachedPassesUseCase(Unit)
            // Refresh stops whatever the result is.
            displayLiveData.value = Display.SwipeRefreshLayout(false)
            if (result is Result.Success) {
                // A null payload counts as no passes, which shows the empty state.
                val passes = result.data?.passes.orEmpty()
                displayLiveData.value = if (passes.isEmpty()) {
                    Display.EmptyState.ShowNoData(R.drawable.tickets_material, R.string.attach_passes_no_passes)
                } else {
                    Display.EmptyState.ShowContent()
                }
                unAttachPassLiveData.value = passes
            } else if (result is Result.Failure) {
                displayLiveData.value = Display.EmptyState.Error(R.drawable.error_material, R.string.popup_error,
                    R.string.something_went_wrong, R.string.popup_retry) { loadPasses() }
            }
        }
    }
}
