/*
 * Shows a fare medium's transaction history as a list that loads more pages as the user scrolls.
 * newInstance puts the fare medium into the arguments. onViewCreated reads it back, fills the
 * header, attaches the adapter and scroll listener, requests page zero and then observes the view
 * model's display, error and transaction streams. Display states drive the progress bar and the
 * empty-state layout, while each page that arrives is appended to a list held here and submitted
 * to the adapter. pageIndex and the loading flag are shared by the scroll listener, the retry
 * button and the display observer, so a new page is not requested while one is still in flight.
 */
package co.tallato.card_history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.tallato.CustomerMobileApp
import co.tallato.R
import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.base.BaseMvvmFragment
import co.tallato.domain.model.common.Display
import co.tallato.domain.model.fare_medium.FareMedium
import co.tallato.domain.model.fare_medium.Transaction
import co.tallato.widgets.LinearDividerRecyclerView
import co.tallato.widgets.emptystateview.EmptyStateLayout

import javax.inject.Inject

class CardHistoryFragment : BaseMvvmFragment() {

    /**
     * Assigned in onViewCreated; every loading helper and observer below reads it, so none of them
     * may run before that.
     */
    lateinit var viewModel: CardHistoryViewModel

    @Inject
    lateinit var cardHistoryAdapter: CardHistoryAdapter

    /**
     * Read from the arguments in onViewCreated; when it or its id is null, no page is ever
     * requested.
     */
    private var fareMedium: FareMedium? = null
    /**
     * Zero-based index of the page last requested; the scroll listener raises it and retry reuses
     * it, so a failed page is requested again rather than skipped.
     */
    private var pageIndex = 0
    /**
     * Set to true just before a later page is requested, and cleared when the view model posts a
     * hidden progress bar; while true, the scroll listener requests nothing.
     */
    private var loading: Boolean = false

    @Inject
    lateinit var analyticsPlatformAdapter: AnalyticsPlatformAdapter

    /**
     * Every page received so far, in arrival order; the adapter always receives a snapshot of this
     * whole list.
     */
    private val transactions = mutableListOf<Transaction>()

    /**
     * Path for page zero: the view model shows the full-screen loading state for it, so the
     * progress bar and loading flag stay untouched.
     */
    private fun initialLoadTransactions(pageIndex: Int) {
        fareMedium?.fareMediumId?.let {
            viewModel.getTransactionsList(it, pageIndex)
        }
    }

    /**
     * Path for later pages: the flag is raised before the request, so scrolling on during the call
     * cannot request the next page twice.
     */
    private fun loadTransactions(pageIndex: Int) {
        fareMedium?.fareMediumId?.let {
            setLoading(true)
            viewModel.getTransactionsList(it, pageIndex)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(org.octa.tallato.R.layout.fragment_card_history, container, false)
    }

    override fun onInject() {
        CustomerMobileApp.getComponent().inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A new instance is fetched on each view creation, but ViewModelProvider calls the factory
        // only when this fragment's store has no CardHistoryViewModel yet; otherwise it returns
        // the stored one.
        val cardHistoryViewModel =
            CustomerMobileApp.getAppComponent().getCardHistoryViewModel()

        // The provider hands out the injected view model instance.
        viewModel =
            ViewModelProvider(
                this@CardHistoryFragment,
                object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T = cardHistoryViewModel as T
                }
            ).get(CardHistoryViewModel::class.java)

        // The key must match the one written in newInstance.
        fareMedium = arguments?.getParcelable("fareMedia")

        view.findViewById<TextView>(R.id.textViewFareMediaNickname)?.text =
            fareMedium?.nickname
        view.findViewById<TextView>(R.id.textViewId)?.text =
            String.format(
                getString(org.octa.tallato.R.string.fare_medium_id),
                fareMedium?.printedCardNumber
            )

        setRecyclerViewAndPageIndex()
        initialLoadTransactions(pageIndex)
        observeData()
    }

    private fun observeData() {
        observeErrorLiveData()
        observeDisplayLiveData()
        observeTransactionLiveData()
    }

    private fun observeDisplayLiveData() {
        viewModel.getDisplayLiveData().observe(viewLifecycleOwner, Observer {
            // Maps each display state from the view model to the progress bar or the empty-state
            // layout; any other state is ignored.
            when (it) {
                is Display.ProgressBar -> {
                    // The view model posts a hidden progress bar at the end of each request that
                    // completes, and that is what clears the loading flag.
                    setLoading(it.visibility == View.VISIBLE)
                }
                is Display.EmptyState.Loading -> {
                    view!!.findViewById<EmptyStateLayout>(R.id.emptyStateLayout)
                        .showLoading(
                            org.octa.tallato.R.drawable.available_passes_empty_state,
                            org.octa.tallato.R.string.loading
                        )
                }
                is Display.EmptyState.Error -> {

                    analyticsPlatformAdapter.cardHistoryScreenLoaded("failure", "")

                    view?.findViewById<EmptyStateLayout>(R.id.emptyStateLayout)?.showError(
                        it.errorImageDrawable,
                        getString(it.errorTextTitle),
                        it.errorTextContent?.let { content -> getString(content) },
                        getString(it.errorButtonText)
                    ) { _ ->
                        if (it.errorButtonText == org.octa.tallato.R.string.autoload_retry) {
                            // Retry asks for the same page again: page zero goes through the
                            // full-screen path, and later pages go through the path that raises
                            // the loading flag.
                            if (pageIndex == 0) {
                                initialLoadTransactions(pageIndex)
                            } else {
                                loadTransactions(pageIndex)
                            }
                        } else if (it.errorButtonText == org.octa.tallato.R.string.use_tickets_go_back) {
                            // The go-back button appears only in the no-history state, so pressing
                            // it closes the whole host activity.
                            activity?.finish()
                        }
                    }
                }
                is Display.EmptyState.ShowContent -> {
                    view!!.findViewById<EmptyStateLayout>(R.id.emptyStateLayout)
                        .showContent()
                    analyticsPlatformAdapter.cardHistoryScreenLoaded("success", "")
                }
                else -> {}
            }
        })
    }

    private fun observeErrorLiveData() {
        viewModel.errorLiveData.observe(viewLifecycleOwner, Observer {
            // Being offline takes precedence: the error is not logged, and the view model swaps in
            // the network error state instead.
            if (isOnline) {
                if (it != null) {

                    analyticsPlatformAdapter.cardHistoryScreenLoaded("failure", it.message)

                    handleError(it)
                }
            } else {
                viewModel.showOfflineEmptyLayout()
            }
        })
    }

    private fun observeTransactionLiveData() {
        // Each emitted page is appended to the list already shown, not put in its place.
        viewModel.getTransactionsLiveData().observe(viewLifecycleOwner, Observer {
            loadTransactionsToAdapter(it)
        })
    }

    private fun setLoading(value: Boolean) {
        loading = value
        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = if (loading) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun setRecyclerViewAndPageIndex() {
        view?.findViewById<LinearDividerRecyclerView>(R.id.recyclerViewTransactions)
            ?.adapter = cardHistoryAdapter
        view?.findViewById<LinearDividerRecyclerView>(R.id.recyclerViewTransactions)
            ?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Requests the next page once the last adapter row is visible while scrolling
                    // down. For example, with 20 rows (last index 19), a downward scroll that
                    // shows row 19 asks for the next page unless one is already loading.
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                    val visibleItemCount = layoutManager?.findLastVisibleItemPosition()
                    val totalItemCount = cardHistoryAdapter.itemCount - 1
                    if (visibleItemCount != null && visibleItemCount == totalItemCount) {
                        if (dy > 0 && !loading) {
                            pageIndex += 1
                            loadTransactions(pageIndex)
                        }
                    }
                }
            })

    }

    /**
     * The view model only posts non-empty lists, so each call appends one page. For example, a
     * 10-item page 0 followed by a 5-item page 1 gives a submitted list of 15.
     */
    fun loadTransactionsToAdapter(transactionsList: List<Transaction>?) {
        transactions.addAll(transactionsList!!)
        // A copy: the adapter diffs against the list it was given, and the same list never grows.
        cardHistoryAdapter.submitList(transactions.toList())
    }

    companion object {
        /**
         * Stores the fare medium under the key that onViewCreated reads; a null value leaves the
         * nickname blank and means no page is ever requested.
         */
        fun newInstance(fareMedia: FareMedium?): CardHistoryFragment {
            val fragment = CardHistoryFragment()
            val args = Bundle().apply {
                putParcelable("fareMedia", fareMedia)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
