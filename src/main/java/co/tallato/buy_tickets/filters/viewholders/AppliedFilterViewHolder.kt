package co.tallato.buy_tickets.filters.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import co.tallato.domain.model.store.filter.FilterResult
import org.octa.tallato.R

/** A filter already chosen: its name and chosen value, and a clear icon that drops the choices. */
class AppliedFilterViewHolder(itemView: View, private val clearFilterListener: () -> Unit) :
    BaseFilterViewHolder(itemView) {

    override fun bind(filterResult: FilterResult) {
        itemView.findViewById<TextView>(R.id.tvFilterName).text = filterResult.displayName
        itemView.findViewById<TextView>(R.id.tvShortDescription).text =
            filterResult.appliedFilters?.firstOrNull()?.value
        itemView.findViewById<ImageView>(R.id.clear).setOnClickListener { clearFilterListener() }
    }
}
