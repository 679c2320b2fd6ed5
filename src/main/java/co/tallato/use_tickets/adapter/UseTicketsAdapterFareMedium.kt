package co.tallato.use_tickets.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import co.tallato.CustomerMobileApp
import co.tallato.domain.model.fare_medium.FareMedium
import co.tallato.helpers.ConfHelper
import co.tallato.use_tickets.viewholder.FareMediumViewHolder

import javax.inject.Inject

import org.octa.tallato.R

/**
 * Lists the user's fare media as cards, one FareMediumViewHolder each, with a row for every
 * configured fare medium row type.
 */
class UseTicketsAdapterFareMedium(activity: Activity?) : RecyclerView.Adapter<FareMediumViewHolder>() {

    @Inject
    lateinit var confHelper: ConfHelper

    private val fareMedia = ArrayList<FareMedium>()

    init {
        CustomerMobileApp.component.inject(this)
    }

    /**
     * Shows the given fare media in place of the ones shown so far.
     */
    fun addFareMedia(fareMedia: List<FareMedium>) {
        this.fareMedia.clear()
        this.fareMedia.addAll(fareMedia)
        notifyDataSetChanged()
    }

    /**
     * Redraws the card of the fare medium with the same uuid with the given one.
     */
    fun updateFareMedium(fareMedium: FareMedium) {
        val index = fareMedia.indexOfFirst { it.uuid == fareMedium.uuid }
        if (index != -1) {
            fareMedia[index] = fareMedium
            notifyItemChanged(index)
        }
    }

    fun isEmpty() = fareMedia.isEmpty()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FareMediumViewHolder =
        FareMediumViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.use_tickets_fare_medium_row, parent, false))

    override fun onBindViewHolder(holder: FareMediumViewHolder, position: Int) {
        holder.setPasses(fareMedia)
        holder.removeRows()
        confHelper.organizationFareMediumConfigs?.forEach { row ->
            holder.addSingleItemRow(row?.singleItemRowType, position)
        }
    }

    override fun getItemCount() = fareMedia.size
}
