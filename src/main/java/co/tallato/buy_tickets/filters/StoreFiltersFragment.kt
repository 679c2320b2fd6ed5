/*
 * Loads store filters through a view model and either lists them for the user to pick or skips
 * straight to the products screen. Intent extras read in onCreate and the host activity's product,
 * fare and pass fields decide when the list is skipped. onOnline starts the first load, and the
 * LiveData observers pass each result to setFilterResult, which shows the list, auto-applies a
 * configured service level, or navigates. Each adapter selection reloads filters with the growing
 * applied list. Once every filter has a value, the products fragment is pushed with a " > "-joined
 * summary of the chosen values.
 */
package co.tallato.buy_tickets.filters

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.tallato.CustomerMobileApp
import co.tallato.R
import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.base.BaseMvvmFragment
import co.tallato.buy_tickets.BuyTicketFragment
import co.tallato.buy_tickets.BuyTicketsActivity
import co.tallato.domain.model.store.filter.FilterResult
import co.tallato.helpers.SharedPrefHelper
import co.tallato.sdk.post_body.AppliedFilter
import kotlinx.android.synthetic.main.fragment_store_filter.*
import javax.inject.Inject

/**
 * As the adapter's SelectionCallback, every pick comes back through onFilterSelected, which
 * triggers another load.
 */
class StoreFiltersFragment : BaseMvvmFragment(), StoreFiltersAdapter.SelectionCallback {

    private var fareMediumId: String? = null
    lateinit var viewModel: StoreFiltersViewModel
    private lateinit var adapter: StoreFiltersAdapter
    /**
     * Only buildFilterValues fills this, so navigation without the back stack passes whatever text
     * it last held.
     */
    private val filterValues = StringBuilder()
    private var filterResults: List<FilterResult> = mutableListOf()
    private var appliedFilters: MutableList<AppliedFilter> = mutableListOf()
    private var originStopId: String? = null
    private var destinationStopId: String? = null
    private var categoryName: String? = null
    private var agencyUuid: String? = null
    private var selectedAgencyUuid: String? = null
    /**
     * Set when the backend returns no filters and none were pre-selected, so a later onOnline does
     * not request them again.
     */
    private var filtersEmpty = false
    private var serviceLevel: String? = null
    /**
     * Guards the one-time auto-apply, since findLevel calls onFilterSelected and the reload comes
     * back into setFilterResult.
     */
    private var serviceLevelApplied = false
    @Inject
    lateinit var analyticsPlatformAdapter: AnalyticsPlatformAdapter
    /**
     * Read from the host activity on first access and cached, so a host that is not
     * BuyTicketsActivity fails with a cast error here; true only when both product UUID and fare
     * id are null or empty.
     */
    private val uuidEmpty: Boolean by lazy {
        (activity as BuyTicketsActivity).productUUID.isNullOrEmpty() && (activity as BuyTicketsActivity).fareId.isNullOrEmpty()
    }
    private val passRepurchaseUuidEmpty: Boolean by lazy {
        (activity as BuyTicketsActivity).productUUIDOfRepurchasePass.isNullOrEmpty()
    }

    companion object {}

    override fun onInject() {
        CustomerMobileApp.getComponent().inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the applied filters and flags in these fields across configuration changes.
        retainInstance = true
        setHasOptionsMenu(true)
        // Extras are read once; the two stop ids only matter when both are present (see onOnline).
        if (activity != null && activity!!.intent != null) {
            fareMediumId = activity!!.intent.getStringExtra("fareMediumId")
            originStopId = activity!!.intent.getStringExtra("gtfs_origin_stop_id")
            destinationStopId = activity!!.intent.getStringExtra("gtfs_destination_stop_id")
            categoryName = activity!!.intent.getStringExtra("categoryName")
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_store_filter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val storeFiltersViewModel = CustomerMobileApp.getAppComponent().getStoreFiltersViewModel()
        // Factory hands out the injected view model instance
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = storeFiltersViewModel as T
        }).get(StoreFiltersViewModel::class.java)
        adapter = StoreFiltersAdapter(activity!!, confHelper, analyticsPlatformAdapter, this)

        recyclerView.adapter = adapter
        recyclerView.setPreserveFocusAfterLayout(true)
        registerObservers()
        if (confHelper.useWordingFare) {
            textViewApplyFiltersMessage.text = getString(R.string.buy_tickets_apply_filters_message_fare)

        } else {
            textViewApplyFiltersMessage.text = getString(R.string.buy_tickets_apply_filters_message)
        }
        if (confHelper.isMultiAgencyOrganisation) {
            val sharedPrefHelper = SharedPrefHelper(requireContext())
            changeAgencyLayout.visibility = View.VISIBLE
            changeAgencyLayout.findViewById<TextView>(R.id.agencyNameTextView).text = sharedPrefHelper.selectedAgencyName
            // The activity's child organisation takes precedence over the stored agency; this uuid
            // scopes every loadFilters call.
            selectedAgencyUuid = (activity as BuyTicketsActivity?)?.childOrgUUid ?: sharedPrefHelper.selectedAgencyUUID
            changeAgencyLayout.findViewById<TextView>(R.id.changeAgencyButton).setOnClickListener {
                (activity as BuyTicketsActivity?)?.onChangeAgencySelected()
            }
        }

    }

    override fun onOnline() {
        // In case we have origin and destination stops ids we go to the products immediately
        if (originStopId != null && destinationStopId != null) {
            appliedFilters.add(AppliedFilter("gtfs_origin_stop_id", originStopId!!))
            appliedFilters.add(AppliedFilter("gtfs_destination_stop_id", destinationStopId!!))
            navigateToProductsFragmentWithoutBackStack()
        } else if (appliedFilters.isEmpty() && !filtersEmpty) {
            // A load happens only if nothing is applied yet and the backend has not already
            // reported an empty filter set.
            viewModel.loadFilters(appliedFilters, fareMediumId, selectedAgencyUuid)
        }
    }

    override fun onFilterSelected(appliedFilters: MutableList<AppliedFilter>) {
        // The fragment now holds the adapter's own list object, so later adapter changes are seen
        // here too.
        this.appliedFilters = appliedFilters
        viewModel.loadFilters(appliedFilters, fareMediumId, selectedAgencyUuid)
    }

    private fun registerObservers() {
        // Observers are bound to the view lifecycle, so they stop when the view is destroyed while
        // the retained fragment lives on.
        viewModel.getDisplayStatus().observe(viewLifecycleOwner, {
            when (it) {
                StoreFiltersViewModel.DisplayState.FETCHING_FILTERS ->
                    emptyStateLayout.showLoading(R.drawable.box_material, R.string.loading)
                else -> emptyStateLayout.showContent()
            }
        })
        viewModel.getErrorLiveData().observe(viewLifecycleOwner, {
            handleError(it)
        })
        viewModel.getFiltersLiveData().observe(viewLifecycleOwner, {
            it?.let { filterResult -> setFilterResult(filterResult) }
        })
    }

    /**
     * In case we have filters with values we navigate to products fragment,
     * otherwise show them on the screen
     */
    private fun setFilterResult(filterResults: List<FilterResult>) {
        serviceLevel = (activity as BuyTicketsActivity).serviceLevel
        // In case a product or fare is already known we skip the filters
        if (!isUUIDEmpty() || !isPassRepurchaseUUIDEmpty()) {
            navigateToProductsFragmentWithoutBackStack()
        } else {
            // In case backend doesn't send filters
            if (filterResults.isEmpty()) {
                // In case backend doesn't send filters and filters were NOT pre-selected
                if (appliedFilters.isEmpty()) {
                    filtersEmpty = true
                }
                this.filterResults = filterResults
                navigateToProductsFragmentWithoutBackStack()
            } else {
                this.filterResults = filterResults
                adapter.setResults(filterResults)
                // In case has all filter applied
                if (filterResults.all { it.appliedFilters != null }) {
                    navigateToProductsFragmentWithBackStack()
                } else if (!serviceLevelApplied && !serviceLevel.isNullOrEmpty() && !confHelper.getServiceLevelUUID(serviceLevel).isNullOrEmpty()) {
                    serviceLevelApplied = true
                    serviceLevel = confHelper.getServiceLevelUUID(serviceLevel)
                    findLevel(filterResults)
                }
            }
            emptyStateLayout?.showContent()
            // Reported for both the empty and the listed outcome, but not for the skip branch
            // above.
            analyticsPlatformAdapter.filterLoadingCompleted("success", "")
        }
    }

    private fun isUUIDEmpty(): Boolean {
        return uuidEmpty
    }

    private fun isPassRepurchaseUUIDEmpty(): Boolean {
        return passRepurchaseUuidEmpty
    }

    private fun findLevel(filterResults: List<FilterResult>) {
        // The !! on values throws if a filter arrives without values; each value whose uuid equals
        // the service level becomes an applied filter in the adapter.
        filterResults.forEach { filterResult ->
            filterResult.values!!.forEach { value ->
                if (value.uuid == serviceLevel) {
                    val appliedFilter = AppliedFilter("", "", filterResult.uuid, value.uuid, agencyUuid, filterResult.type, filterResult.name, "")
                    adapter.setAppliedFilter(filterResult, appliedFilter)
                }
            }
        }
        // Hands the adapter's list back so the view model reloads with the service level included.
        onFilterSelected(adapter.appliedFilters)
    }

    private fun navigateToProductsFragmentWithBackStack() {
        buildFilterValues()
        // Example: applied values "Zone" and "Adult" give the summary "Zone > Adult".
        val productsFragment = BuyTicketFragment.newInstance(appliedFilters, filterValues.toString())

        val fragmentManager = fragmentManager!!
        // Hiding instead of replacing keeps this view and its state, so popping "FILTER" shows the
        // filters again unchanged.
        fragmentManager.beginTransaction().hide(this)
                .add(R.id.fragmentContainer, productsFragment)
                .addToBackStack("FILTER")
                .commit()
    }

    private fun navigateToProductsFragmentWithoutBackStack() {
        // A category name from the intent is passed in place of the filter summary.
        val productsFragment = if (categoryName.isNullOrEmpty()) BuyTicketFragment.newInstance(appliedFilters, filterValues.toString()) else BuyTicketFragment.newInstance(appliedFilters, categoryName
                ?: "")
        val fragmentManager = fragmentManager!!
        fragmentManager.beginTransaction().hide(this)
                .add(R.id.fragmentContainer, productsFragment)
                .disallowAddToBackStack()
                .commit()
    }

    private fun buildFilterValues() {
        // Cleared first so repeated navigation does not append the previous summary again.
        filterValues.setLength(0)
        filterResults.forEach { filterResult ->
            filterResult.appliedFilters?.forEach {
                // Empty values are skipped so no dangling " > " separators appear.
                if (!TextUtils.isEmpty(it.value)) {
                    val filterText = it.value
                    if (filterValues.isEmpty()) {
                        filterValues.append(filterText)
                    } else {
                        filterValues.append(" > ").append(filterText)
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        hideKeyboard()
    }

    /**
     * The dialog arguments are ignored; the error is shown inline in the empty state layout.
     */
    override fun connectionErrorDialog(positiveTextId: Int, enableNegativeAction: Boolean, negativeTextId: Int, finishOnDismiss: Boolean, positiveAction: () -> Unit, negativeAction: () -> Unit) {
        emptyStateLayout.showError(R.drawable.error_material, R.string.network_connectivity_error, R.string.network_connectivity_error_message)
    }

    override fun onOffline() {
        (activity as BuyTicketsActivity?)!!.supportActionBar!!.show()
        showNetworkConnectionErrorView()
    }

    fun showNetworkConnectionErrorView() {
        // In pass repurchase mode the action bar is hidden while the connectivity error is
        // displayed.
        if (!isPassRepurchaseUUIDEmpty()) {
            (activity as BuyTicketsActivity?)!!.supportActionBar!!.hide()
        }
        emptyStateLayout.showError(R.drawable.error_material, R.string.network_connectivity_error, R.string.network_connectivity_error_message)
    }

    override fun showDefaultErrorDialog(title: String?, errorMsg: String?, finishActivity: Boolean) {
        // The "Ok" button finishes the activity only when finishActivity is set; otherwise it
        // leaves the error in place.
        emptyStateLayout.showError(R.drawable.error_material, title, errorMsg, "Ok") {
            if (finishActivity) {
                activity?.finish()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
