/*
 * Shows a list of Incomm retail stores in a RecyclerView. The caller replaces the whole list
 * through setPaymentLocation, and each row is bound from its store's merchant, address and
 * distance. Taps on a row or on its directions text go to optional callbacks set through
 * setOnItemClick and setOnDirectionClick.
 */
package co.tallato.incomm

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import co.tallato.R.id
import co.tallato.domain.model.incomm.Coordinates
import co.tallato.domain.model.incomm.Incomm

import com.bumptech.glide.Glide

import org.octa.tallato.R

class IncommStoreAdapter : RecyclerView.Adapter<IncommStoreAdapter.PaymentLocationsViewHolder>() {

    private var onItemClickListener: ((incomm: Incomm) -> Unit)? = null
    private var onDirectionClickListener: ((coordinates: Coordinates) -> Unit)? = null

    private val paymentLocations = mutableListOf<Incomm>()

    override fun getItemCount() = paymentLocations.size

    fun setPaymentLocation(stores: List<Incomm>?) {
        // A null list is ignored and the current rows stay; an empty list clears them. The items
        // are copied into the adapter's own list, so later changes to the caller's list are not
        // shown until it is passed in again.
        stores?.let {
            paymentLocations.clear()
            paymentLocations.addAll(it)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): PaymentLocationsViewHolder {
        val itemView = LayoutInflater.from(viewGroup.context).inflate(
            R.layout.item_incomm_retailer, viewGroup, false
        )
        return PaymentLocationsViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: PaymentLocationsViewHolder, position: Int) {
        val itemView = viewHolder.itemView
        val store = paymentLocations[position]
        itemView.findViewById<TextView>(id.textViewRetailerName).text = store.merchant.name
        itemView.findViewById<TextView>(id.textViewRetailerAddress).text = store.address?.formattedAddress
        itemView.findViewById<TextView>(id.textViewDistanceFromLocation).text =
            String.format(itemView.context.getString(R.string.incomm_store_distance_prefix_mi), store.distance)

        Glide.with(itemView.context)
            .load(store.merchant.iconUrl)
            .placeholder(ContextCompat.getDrawable(itemView.context, R.drawable.ic_no_retailer_logo))
            .into(itemView.findViewById<ImageView>(id.imageViewRetailerIcon))

        itemView.findViewById<TextView>(id.textViewRetailerDirection)
            .setOnClickListener {
                // The listener field is read at tap time, not at bind time, so a listener set
                // after binding still applies; with none set, the tap does nothing.
                onDirectionClickListener?.invoke(store.coordinates)
            }

        itemView.setOnClickListener {
            onItemClickListener?.invoke(store)
        }

        // Builds one spoken label for the whole row from the texts bound above, so it must run
        // after them; the label ends with the directions text.
        itemView.contentDescription = itemView.findViewById<TextView>(id.textViewRetailerName).text.toString() + "  " +
                itemView.findViewById<TextView>(id.textViewRetailerAddress).text.toString() + " " +
                itemView.findViewById<TextView>(id.textViewDistanceFromLocation).text.toString() + "  " +
                itemView.findViewById<TextView>(id.textViewRetailerDirection).text.toString()
    }

    fun setOnItemClick(listener: ((incomm: Incomm) -> Unit)?) {
        this.onItemClickListener = listener
    }

    fun setOnDirectionClick(listener: ((coordinates: Coordinates) -> Unit)?) {
        this.onDirectionClickListener = listener
    }

    inner class PaymentLocationsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
