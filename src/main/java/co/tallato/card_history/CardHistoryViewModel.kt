/*
 * Loads pages of transactions through the use case in a coroutine and publishes the outcome on two
 * LiveData streams and the inherited errorLiveData. Each request first posts a loading display:
 * the empty-state one for page zero, the progress bar for later pages. It then posts content with
 * the page's list, a no-history state, or a retry error, and hides the progress bar once the call
 * returns. transactionsShown lasts across requests, so the no-history state appears only if no
 * non-empty page has come yet.
 */
package co.tallato.card_history

import android.view.View

import androidx.lifecycle.MutableLiveData

import co.tallato.CustomerMobileApp
import co.tallato.base.BaseViewModel
import co.tallato.domain.interactor.manage.TransactionRequestValues
import co.tallato.domain.interactor.manage.TransactionsUseCase
import co.tallato.domain.model.common.Display
import co.tallato.domain.model.common.Result
import co.tallato.domain.model.fare_medium.Transaction

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

import org.octa.tallato.R

class CardHistoryViewModel(private val transactionsUseCase: TransactionsUseCase) : BaseViewModel() {

    init {
        CustomerMobileApp.getComponent().inject(this)
    }

    /**
     * Created on first access and then reused, so the fragment's observer and every post made here
     * share one instance.
     */
    private val displayLiveData = lazy { MutableLiveData<Display>() }
    fun getDisplayLiveData() = displayLiveData.value

    // Set once a non-empty page was shown, so a later empty page does not replace the list with the empty state.
    private var transactionsShown = false

    /**
     * Runs for every successful page: it shows content first, then either posts the list or, if
     * nothing has been shown yet, the no-history error with a go-back button. For example, pages 0
     * and 1 with items followed by an empty page 2 keep the list on screen.
     */
    internal fun showTransaction(
        transactionsList: List<Transaction>?
    ) {
        getDisplayLiveData().value = Display.EmptyState.ShowContent()
        if (!transactionsList.isNullOrEmpty()) {
            transactionsShown = true
            getTransactionsLiveData().value = transactionsList
        } else if (!transactionsShown) {
            getDisplayLiveData().value = Display.EmptyState.Error(
                R.drawable.error_material,
                R.string.autoload_no_card_history,
                null,
                R.string.use_tickets_go_back
            )
        }
    }

    private val transactionsLiveData = lazy { MutableLiveData<List<Transaction>>() }
    fun getTransactionsLiveData() = transactionsLiveData.value

    /**
     * Page zero gets the full-screen loading state and later pages get the progress bar; the
     * fragment's retry depends on this split.
     */
    fun getTransactionsList(fareMediaId: String, pageIndex: Int) = uiScope.launch(exceptionHandler) {
        if (pageIndex != 0) {
            getDisplayLiveData().value = (Display.ProgressBar(View.VISIBLE))
        } else {

            getDisplayLiveData().value = (Display.EmptyState.Loading(
                    R.drawable.available_passes_empty_state,
                    R.string.loading
                ))

        }
        val result = transactionsUseCase(TransactionRequestValues(fareMediaId, pageIndex))
        when (result) {
            is Result.Success -> {
                // A null response or null transaction list is treated as an empty page.
                showTransaction(result.data?.transactions?.toMutableList() ?: mutableListOf())
            }
            is Result.Failure -> {
                getDisplayLiveData().value = (Display.EmptyState.Error(
                    R.drawable.error_material,
                    co.tallato.sdk.R.string.something_went_wrong,
                    R.string.error_loading_message,
                    R.string.autoload_retry))
                // Only the first reported error is forwarded; the fragment logs it and handles it,
                // or shows the offline state instead.
                errorLiveData.value = result.bmError.first()
            }
            else -> {}
        }
        // Reached after success or failure, but not after an exception is thrown; this is what
        // clears the fragment's loading flag.
        getDisplayLiveData().value = (Display.ProgressBar(View.GONE))
    }

    /**
     * The fragment calls this when an error arrives while offline; its retry button leads to the
     * same retry path as the generic error.
     */
    fun showOfflineEmptyLayout() {
        getDisplayLiveData().value = (Display.EmptyState.Error(
            R.drawable.error_material,
            R.string.network_connectivity_error,
            R.string.network_connectivity_error_message,
            R.string.autoload_retry
        ))
    }

    // Shows the retry error state when loading throws.
    private val exceptionHandler = CoroutineExceptionHandler { _, _ ->
        getDisplayLiveData().value = Display.EmptyState.Error(
            R.drawable.error_material,
            co.tallato.sdk.R.string.something_went_wrong,
            R.string.error_loading_message,
            R.string.autoload_retry
        )
    }
}
