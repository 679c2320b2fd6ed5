/*
 * Shows a fixed list of agencies in a RecyclerView, with one data-bound row per item, and reports
 * a tapped agency through the callback given at construction. The list reference never changes
 * after construction, so new data needs a new adapter, which is what the selection fragment
 * creates on each emission.
 */
package co.tallato.select_agency

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.tallato.BR
import co.tallato.databinding.ItemAgencyBinding
import co.tallato.domain.model.agency.Agency

class AgencyListAdapter(
    private val agencyList: List<Agency>,
    private val onAgencySelectListener: ((agency: Agency) -> Unit)
): RecyclerView.Adapter<AgencyListAdapter.AgencyViewHolder>() {
    override fun onBindViewHolder(holder: AgencyViewHolder, position: Int) {
        holder.bind(agencyList[position])
    }

    override fun getItemCount(): Int {
        return agencyList.count()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AgencyViewHolder {
        // attachToParent is false because RecyclerView adds the row view itself.
        val binding = ItemAgencyBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return AgencyViewHolder(binding,onAgencySelectListener)
    }

     /**
      * Holds one row's binding and the selection callback; a holder is reused for different
      * agencies as the list scrolls.
      */
     class AgencyViewHolder(private val binding: ItemAgencyBinding,private val onAgencySelectedListener: ((agency: Agency) -> Unit)) : RecyclerView.ViewHolder(binding.root) {

        fun bind(agency: Agency) {
            binding.setVariable(BR.agency, agency)
            // Applies the agency variable now instead of on the next frame, so a recycled row
            // never briefly shows the previous agency.
            binding.executePendingBindings()
            // The listener is replaced on every bind, so a recycled row reports the agency it
            // currently shows.
            binding.root.setOnClickListener {
                onAgencySelectedListener.invoke(agency)
            }
        }
    }
}
