/*
 * Shows the filter's name over a nested list whose adapter is built anew on each bind from the
 * filter's values. A tapped value becomes an AppliedFilter, made the same way as a chip's, and
 * goes to the listener with its has_next flag.
 */
package co.tallato.buy_tickets.filters.viewholders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.tallato.buy_tickets.filters.SecondaryFilterAdapter
import co.tallato.domain.model.store.filter.FilterResult
import co.tallato.sdk.post_body.AppliedFilter
import org.octa.tallato.R

/**
 * A filter shown as a list of its values; a tapped value is reported with whether it opens
 * another filter (has_next).
 */
class FiltersResultListViewHolder(
    itemView: View,
    private val filterClickListener: (filter: FilterResult, appliedFilter: AppliedFilter, hasNext: Boolean) -> Unit
) : BaseFilterViewHolder(itemView) {

    override fun bind(filterResult: FilterResult) {
        itemView.findViewById<TextView>(R.id.tvFilterName).text = filterResult.displayName
        // A fresh adapter on each bind keeps a reused row from showing the previous filter's
        // values; null values give an empty list.
        itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter =
            SecondaryFilterAdapter(filterResult.values.orEmpty()) { value ->
                filterClickListener(
                    filterResult, AppliedFilter("", "", filterResult.uuid, value.uuid, value.value,
                        filterResult.type, filterResult.name, value.imageUrl), value.isHasNext
                )
            }
    }
}
