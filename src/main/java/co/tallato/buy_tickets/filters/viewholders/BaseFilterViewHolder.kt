package co.tallato.buy_tickets.filters.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import co.tallato.domain.model.store.filter.FilterResult

/** A row of the store's filters screen: shows one filter. */
abstract class BaseFilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun bind(filterResult: FilterResult)
}
