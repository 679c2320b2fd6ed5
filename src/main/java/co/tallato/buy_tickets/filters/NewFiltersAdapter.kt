/*
 * Shows a fixed list of FilterResult rows in a RecyclerView, choosing one of four view holder
 * kinds for each row from its type, filterType and appliedFilters. getItemViewType maps a row to a
 * constant, onCreateViewHolder turns that constant into a holder with its layout and callbacks,
 * and onBindViewHolder hands the row to the holder's bind. The filter click callback goes to list,
 * drop-down and chips holders, while only the applied-filters holder gets the clear callback.
 */
package co.tallato.buy_tickets.filters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.core.util.Pair
import androidx.recyclerview.widget.RecyclerView
import co.tallato.buy_tickets.filters.viewholders.AppliedFilterViewHolder
import co.tallato.buy_tickets.filters.viewholders.BaseFilterViewHolder
import co.tallato.buy_tickets.filters.viewholders.ChipsViewHolder
import co.tallato.buy_tickets.filters.viewholders.FiltersResultDropDownViewHolder
import co.tallato.buy_tickets.filters.viewholders.FiltersResultListViewHolder
import co.tallato.domain.model.store.filter.FilterResult
import co.tallato.helpers.ConfHelper
import co.tallato.sdk.post_body.AppliedFilter
import org.octa.tallato.R

class NewFiltersAdapter(
    private val confHelper: ConfHelper,
    private val filterFilterResultList: List<FilterResult>,
    private val filterClickListener: (filterResult: FilterResult, value: AppliedFilter, analyticsEvent: Boolean) -> Unit,
    private val clearFilterListener: () -> Unit
) : RecyclerView.Adapter<BaseFilterViewHolder>() {

    /**
     * One list instance is handed to every drop-down holder this adapter creates, so all of them
     * see the same contents for as long as the adapter lives.
     */
    private val dropDownSelections = ArrayList<Pair<String, String>>()

    private fun inflateView(parent: ViewGroup, @LayoutRes layoutId: Int): View {
        return LayoutInflater.from(parent.context)
            .inflate(layoutId, parent, false)
    }

    companion object {
        private const val HOLDER_TYPE_LABEL = 0
        private const val HOLDER_TYPE_DROP_DOWN = 1
        private const val HOLDER_TYPE_APPLIED_FILTERS = 2
        private const val HOLDER_TYPE_CHIPS = 3
    }

    override fun getItemCount(): Int {
        return filterFilterResultList.size
    }

    override fun getItemViewType(position: Int): Int {

        // Only category rows whose filterType is "list" can become label or applied-filter rows.
        // For example, a category list row with non-null appliedFilters in a list of three rows
        // gives HOLDER_TYPE_APPLIED_FILTERS, but the same row alone in the list gives
        // HOLDER_TYPE_LABEL. For any row, "dropdown" gives a drop-down holder, and any other
        // filterType falls to chips.
        return if (filterFilterResultList[position].type == "category") {
            if (filterFilterResultList[position].filterType == "list") {
                if (filterFilterResultList[position].appliedFilters == null || filterFilterResultList.size <= 1) {
                    HOLDER_TYPE_LABEL
                } else
                    HOLDER_TYPE_APPLIED_FILTERS
            } else if(filterFilterResultList[position].filterType == "dropdown")
                HOLDER_TYPE_DROP_DOWN
            else HOLDER_TYPE_CHIPS
        } else if(filterFilterResultList[position].filterType == "dropdown")
        HOLDER_TYPE_DROP_DOWN
        else HOLDER_TYPE_CHIPS
    }

    override fun onBindViewHolder(holder: BaseFilterViewHolder, position: Int) {
        holder.bind(filterFilterResultList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseFilterViewHolder {
        // The else branch covers HOLDER_TYPE_CHIPS and also any unexpected viewType, so every
        // value yields a holder.
        return when (viewType) {
            HOLDER_TYPE_LABEL -> FiltersResultListViewHolder(
                inflateView(parent, R.layout.fragment_new_store_filter), filterClickListener
            )
            HOLDER_TYPE_DROP_DOWN -> FiltersResultDropDownViewHolder(
                inflateView(parent, R.layout.store_filter_drop_down), dropDownSelections, confHelper,
                filterClickListener
            )
            HOLDER_TYPE_APPLIED_FILTERS -> AppliedFilterViewHolder(
                inflateView(parent, R.layout.appliedfilter_row_item),
                clearFilterListener
            )
            else -> ChipsViewHolder(
                inflateView(parent, R.layout.store_filter_chip_item), confHelper,
                filterClickListener
            )
        }

    }
}
