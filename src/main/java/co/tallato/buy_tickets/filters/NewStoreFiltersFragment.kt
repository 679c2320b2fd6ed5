/*
 * Guides the user through successive store filter levels until products can be listed, then opens
 * BuyTicketFragment with the collected filters. onOnline picks how to start: jump straight to
 * products when both stop ids are present, apply a parent selection passed in through newInstance,
 * or load the top level. Each selection goes through onFilterSelected into setAppliedFilter, which
 * edits the shared appliedFilters list, and loadFilters then queries the view model again. Results
 * arrive through filtersLiveData in setFilterResult, which either shows the next level in
 * NewFiltersAdapter or navigates to products. The observers are tied to viewLifecycleOwner, so
 * results are only delivered while a view exists.
 */
package co.tallato.buy_tickets.filters

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import co.tallato.CustomerMobileApp
import co.tallato.R
import co.tallato.base.BaseMvvmFragment
import co.tallato.buy_tickets.BuyTicketsActivity
import co.tallato.domain.model.store.filter.FilterResult
import co.tallato.domain.model.store.filter.Value
import co.tallato.helpers.SharedPrefHelper
import co.tallato.sdk.post_body.AppliedFilter
import co.tallato.widgets.LinearRecyclerView
import co.tallato.widgets.emptystateview.EmptyStateLayout
import co.tallato.widgets.util.postDelay
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide

class NewStoreFiltersFragment : BaseMvvmFragment() {

    /**
     * Filled from the intent in onCreate. When both stop ids are set, onOnline adds them as
     * filters and goes straight to products without showing any filter level.
     */
    private var destinationStopId: String? = null
    private var categoryName: String? = null
    private var isMultiAgency: Boolean = false
    private lateinit var viewModel: StoreFiltersViewModel
    private lateinit var newFiltersAdapter: NewFiltersAdapter
    /**
     * Set only for multi-agency organisations in onViewCreated, and sent with every loadFilters
     * call.
     */
    private var agencyUuid: String? = null
    private var fareMediumId: String? = null
    private var originStopId: String? = null

    /**
     * Navigation back stack
     */
    private val backStackTag = "FILTER"

    /**
     * Breadcrumb text rebuilt by buildFilterValues on each result, and passed as the second
     * argument to BuyTicketFragment.newInstance.
     */
    val builder = StringBuilder()

    companion object {
        // A non-null "appliedFilters" argument marks a child screen. onOnline shows its header and
        // applies it, and setFilterResult drops the first result because of it.
        fun newInstance(appliedFilters: AppliedFilter?, filterResult: FilterResult) =
                NewStoreFiltersFragment().apply {
                    arguments = Bundle().apply {
                        putParcelable("appliedFilters", appliedFilters)
                        putParcelable("result", filterResult)
                    }
                }
    }

    /**
     * Ordered selections sent with each load. Order matters, because selecting a category
     * truncates every entry after it.
     */
    private val appliedFilters = mutableListOf<AppliedFilter>()
    private var filterResults = mutableListOf<FilterResult>()

    /**
     * Joins every non-empty applied value across all results with " > ". For example, results
     * carrying the values "Bus", "" and "Adult" give "Bus > Adult".
     */
    private fun buildFilterValues(list: List<FilterResult>) {
        builder.setLength(0)

        list.forEach {
            it.appliedFilters?.forEach {
                if (!TextUtils.isEmpty(it.value)) {
                    val value = it.value
                    if (builder.isEmpty()) builder.append(value) else builder.append(" > ").append(value)
                }
            }
        }
    }

    /**
     * Passed to NewFiltersAdapter as its clear callback. It empties all selections and reloads the
     * filters unfiltered.
     */
    internal fun clearFilterListener() {
        appliedFilters.clear()

        loadFilters()
    }

    internal fun filterClickListener(filterResult: FilterResult, appliedFilter: AppliedFilter) {

        setAppliedFilter(filterResult, appliedFilter)

        loadFilters()
    }

    /**
     * Linear search for the value whose uuid equals applied.filterValue. Returns null when
     * filterResult is null or nothing matches.
     */
    private fun getValue(filterResult: FilterResult?, applied: AppliedFilter?): Value? {
        filterResult?.values?.forEach {
            if (it.uuid == applied!!.filterValue) return it
        }

        return null
    }

    private fun isPassRepurchaseUUIDEmpty(): Boolean {
        return TextUtils.isEmpty((activity as BuyTicketsActivity).productUUIDOfRepurchasePass)
    }

    /**
     * True only when both productUUID and fareId are empty on the host activity. If either is set,
     * setFilterResult skips the filter list and goes to products.
     */
    private fun isUUIDEmpty(): Boolean {
        val activity = activity as BuyTicketsActivity

        return if (TextUtils.isEmpty(activity.productUUID)) {
            TextUtils.isEmpty(activity.fareId)
        } else false
    }

    /**
     * When offline, shows the error state instead of querying. Otherwise the result comes back
     * later through filtersLiveData.
     */
    private fun loadFilters() {
        if (isOnline.not()) {
            showError()
            return
        }

        viewModel.loadFilters(appliedFilters, fareMediumId, agencyUuid)
    }

    /**
     * Adds the product screen over this hidden fragment and records the transaction, so back
     * returns to these filters.
     */
    private fun navigateToProductsFragmentWithBackStack() {
        val ticketFragment = co.tallato.buy_tickets
                .BuyTicketFragment
                .newInstance(appliedFilters, builder.toString())

        fragmentManager?.beginTransaction()
                ?.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                ?.hide(this)
                ?.add(R.id.fragmentContainer, ticketFragment)
                ?.addToBackStack(backStackTag)
                ?.commit()
    }

    /**
     * Replaces this fragment and records no back stack entry, so back does not return here.
     */
    private fun navigateToProductsFragmentWithoutBackStack() {
        val ticketFragment = co.tallato.buy_tickets
                .BuyTicketFragment
                .newInstance(appliedFilters, builder.toString())

        fragmentManager?.beginTransaction()
                ?.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                ?.hide(this)
                ?.replace(R.id.fragmentContainer, ticketFragment)
                ?.disallowAddToBackStack()
                ?.commit()
    }

    /**
     * A last-level choice (hasNext false) is applied here and reloaded. Otherwise a new child
     * fragment carrying this choice is pushed, and it applies the choice itself in onOnline.
     */
    internal fun onFilterSelected(filterResult: FilterResult, appliedFilter: AppliedFilter, hasNext: Boolean) {

        if (!hasNext) {
            filterClickListener(filterResult, appliedFilter)
        } else {
            fragmentManager?.beginTransaction()
                    ?.hide(this)
                    ?.setCustomAnimations(
                            R.anim.zoom_in,
                            R.anim.zoom_in,
                            R.anim.zoom_out,
                            R.anim.zoom_out)
                    ?.addToBackStack(backStackTag)
                    ?.replace(R.id.fragmentContainer, newInstance(appliedFilter, filterResult))
                    ?.commit()
        }
    }

    private fun registerObservers() {
        viewModel.displayStatus.observe(viewLifecycleOwner) {
            // Any state other than FETCHING_FILTERS switches the empty state layout back to
            // content.
            if (it == StoreFiltersViewModel.DisplayState.FETCHING_FILTERS) {
                requireView().findViewById<EmptyStateLayout>(R.id.emptyStateLayout).apply {

                    showLoading(R.drawable.box_material, R.string.loading)

                    visibility = View.VISIBLE
                }
            } else {
                requireView().findViewById<EmptyStateLayout>(R.id.emptyStateLayout).showContent()
            }
        }

        viewModel.errorLiveData.observe(viewLifecycleOwner) {
            handleError(it)
        }

        // Null emissions are ignored, so only real results drive navigation.
        viewModel.filtersLiveData.observe(viewLifecycleOwner) {
            if (it != null) setFilterResult(it)
        }
    }

    /**
     * An entry with the same filterUuid is overwritten in place and keeps its position; a new one
     * is appended. For example, [A=x, B=y] with B=z becomes [A=x, B=z], while C=w gives [A=x, B=y,
     * C=w].
     */
    private fun setAppliedFilter(filterResult: FilterResult, appliedFilter: AppliedFilter) {
        val results = mutableListOf<AppliedFilter>()

        appliedFilters.forEach {
            if (it.filterUuid == appliedFilter.filterUuid) results.add(it)
        }

        var replaced = false

        results.forEach {
            it.filterValue = appliedFilter.filterValue
            it.value = appliedFilter.value
            it.uuid = appliedFilter.uuid

            replaced = true
        }

        if (!replaced) appliedFilters.add(appliedFilter)

        // For example, with selections [category, zone, type], re-selecting the category leaves
        // [category]. Nothing is truncated when the category result has no applied filters.
        if (filterResult.type.equals("category", true) && filterResult.appliedFilters != null) {
            if (filterResult.appliedFilters?.isNotEmpty()!!) {
                // Drop every filter applied after this category's own one
                for (i in 0 until appliedFilters.size) {
                    if (appliedFilters[i].filterUuid == filterResult.uuid) {
                        appliedFilters.subList(i + 1, appliedFilters.size).clear()
                        return
                    }
                }
            }
        }
    }

    /**
     * Decides between showing the next level and leaving for products, based on the fresh results
     * and the activity's preselected product.
     */
    private fun setFilterResult(list: List<FilterResult>) {
        buildFilterValues(list)

        filterResults = list.toMutableList()

        val appliedFilters = arguments?.getParcelable<AppliedFilter>("appliedFilters")

        // On a child screen, the first result is removed before the checks below.
        if (appliedFilters != null) {
            filterResults.removeAt(0)
        }

        if (isUUIDEmpty() && isPassRepurchaseUUIDEmpty() && filterResults.isNotEmpty()) {
            // When every remaining level already carries applied filters, nothing is left to pick,
            // so products open with a way back.
            if (filterResults.none { it.appliedFilters == null })
                navigateToProductsFragmentWithBackStack()
            else {
                newFiltersAdapter = NewFiltersAdapter(
                        confHelper,
                        filterResults,
                        ::onFilterSelected,
                        ::clearFilterListener)

                requireView().findViewById<LinearRecyclerView>(R.id.recyclerView).adapter = newFiltersAdapter

                requireView().findViewById<EmptyStateLayout>(R.id.emptyStateLayout).showContent()
            }
        } else {
            // This branch runs when a product or fare is already chosen, or when no levels remain.
            navigateToProductsFragmentWithoutBackStack()
        }
    }

    private fun showError() {
        requireView().findViewById<EmptyStateLayout>(R.id.emptyStateLayout).showError(
                R.drawable.error_material,
                R.string.network_connectivity_error,
                R.string.network_connectivity_error_message)
    }

    /**
     * Shows the error inside the layout instead of a dialog. Only finishOnDismiss is honoured,
     * closing the activity on dismiss.
     */
    override fun connectionErrorDialog(positiveTextId: Int, enableNegativeAction: Boolean, negativeTextId: Int, finishOnDismiss: Boolean, positiveAction: () -> Unit, negativeAction: () -> Unit) {
        requireView().findViewById<EmptyStateLayout>(R.id.emptyStateLayout).showError(
            R.drawable.error_material,
            getString(R.string.change_password_popup_conErrorTitle),
            getString(R.string.change_password_Popup_con_error_body),
            "",
            { if (finishOnDismiss) activity?.finish() })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keeps this instance, including appliedFilters and the view model fields, across
        // configuration changes.
        retainInstance = true
        setHasOptionsMenu(true)

        // The intent extras are read once here, before any view exists.
        activity?.intent?.run {
            fareMediumId = getStringExtra("fareMediumId")
            originStopId = getStringExtra("gtfs_origin_stop_id")
            destinationStopId = getStringExtra("gtfs_destination_stop_id")
            categoryName = getStringExtra("categoryName")
        }

        isMultiAgency = confHelper.isMultiAgencyOrganisation()

        val viewModelFactory = createViewModel(StoreFiltersViewModel::class.java)

        // The view model is scoped to this fragment, so cached filtersLiveData survives while the
        // fragment lives.
        viewModel = ViewModelProvider(this, viewModelFactory)[StoreFiltersViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.second_level_filter_fragment, container, false)
    }

    override fun onInject() {
        CustomerMobileApp.component.inject(this)
    }

    override fun onOffline() {
        super.onOffline()
        connectionErrorDialog()
    }

    /**
     * Runs on connection, so it can repeat. The filtersLiveData check stops navigation and
     * selection from being redone once results exist.
     */
    override fun onOnline() {
        super.onOnline()
        requireView().findViewById<EmptyStateLayout>(R.id.emptyStateLayout).showContent()

        if (viewModel.filtersLiveData.value != null) return

        if (originStopId != null && destinationStopId != null) {
            appliedFilters.add(AppliedFilter("gtfs_origin_stop_id", originStopId))
            appliedFilters.add(AppliedFilter("gtfs_destination_stop_id", destinationStopId))

            navigateToProductsFragmentWithoutBackStack()
        } else if (arguments?.getParcelable<AppliedFilter>("appliedFilters") != null) {
            val appliedFilters = arguments?.getParcelable<AppliedFilter>("appliedFilters")
            val filterResult = arguments?.getParcelable<FilterResult>("result")

            requireView().findViewById<TextView>(R.id.tvFilterName).text = getValue(filterResult, appliedFilters)?.value
            requireView().findViewById<TextView>(R.id.tvShortDescription).text = if (!TextUtils.isEmpty(getValue(filterResult, appliedFilters)?.shortDescription)) {
                getValue(filterResult, appliedFilters)?.shortDescription
            } else ""

            if (TextUtils.isEmpty(getValue(filterResult, appliedFilters)?.imageUrl)) {
                requireView().findViewById<ImageView>(R.id.filterLogo).visibility = View.INVISIBLE
            } else context?.run {
                Glide.with(this)
                        .load(getValue(filterResult, appliedFilters)?.imageUrl)
                        .transition(GenericTransitionOptions.with(android.R.anim.fade_in))
                        .into(requireView().findViewById<ImageView>(R.id.filterLogo))
                        .let {
                            requireView().findViewById<ImageView>(R.id.filterLogo).visibility = View.VISIBLE
                        }
            }

            requireView().findViewById<View>(R.id.filterLayout).visibility = View.VISIBLE
            // After 200 ms, the parent selection is applied, which triggers the load for this
            // level.
            postDelay(200) {
                if (filterResult != null && appliedFilters != null) filterClickListener(filterResult, appliedFilters)
            }

            // The close button pops back to the previous filter level.
            requireView().findViewById<ImageView>(R.id.close).setOnClickListener {
                fragmentManager?.popBackStack()
            }
        } else {
            // Top-level path: the empty state is hidden at once, then after 200 ms the header is
            // removed and filters load.
            view?.findViewById<EmptyStateLayout>(R.id.emptyStateLayout)?.visibility = View.INVISIBLE

            postDelay(200) {
                requireView().findViewById<View>(R.id.filterLayout).visibility = View.GONE
                loadFilters()
            }
        }
    }

    /**
     * Observers are registered before the multi-agency setup, so later loads use the agencyUuid
     * set here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        registerObservers()

        if (isMultiAgency) {
            val sharedPrefHelper = SharedPrefHelper(requireContext())
            requireView().findViewById<View>(R.id.changeAgencyLayout).visibility = View.VISIBLE

            requireView().findViewById<TextView>(R.id.agencyNameTextView).text = sharedPrefHelper.selectedAgencyName

            // Falls back to the saved agency when the activity has no child organisation
            agencyUuid = (activity as BuyTicketsActivity?)?.childOrgUUid ?: sharedPrefHelper.selectedAgencyUUID

            requireView().findViewById<TextView>(R.id.changeAgencyButton).setOnClickListener {
                (activity as BuyTicketsActivity?)?.onChangeAgencySelected()
            }
        }
    }

    /**
     * Shows server errors inline with an empty action label. The activity finishes on dismiss only
     * when finishActivity is true.
     */
    override fun showDefaultErrorDialog(title: String?, errorMsg: String?, finishActivity: Boolean) {
        requireView().findViewById<EmptyStateLayout>(R.id.emptyStateLayout).showError(
                R.drawable.error_material,
                title,
                errorMsg,
                "",
                { if (finishActivity) activity?.finish() })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
