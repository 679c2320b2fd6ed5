/*
 * Lists filter Values in a RecyclerView, inflating new_filters_adapter_item for each row and
 * passing the value click callback unchanged to every ValuesViewHolder.
 */
package co.tallato.buy_tickets.filters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.tallato.buy_tickets.filters.viewholders.ValuesViewHolder
import co.tallato.domain.model.store.filter.Value
import org.octa.tallato.R

class SecondaryFilterAdapter(private val filterValuesList: List<Value>, private val filterValueClickListener: (value: Value) -> Unit) : RecyclerView.Adapter<ValuesViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ValuesViewHolder {
        return ValuesViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.new_filters_adapter_item, parent, false), filterValueClickListener)
    }

    override fun onBindViewHolder(holder: ValuesViewHolder, position: Int) {
        // The holder receives the Value at its position, and each row maps to exactly one list
        // entry.
        holder.bind(filterValuesList[position])
    }

    override fun getItemCount(): Int {
        return filterValuesList.size
    }


}
