package co.tallato.transfer_virtual_card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.tallato.domain.model.fare_medium.FareMedium
import co.tallato.helpers.ConfHelper
import org.octa.tallato.R

/**
 * The rider's cards to pick one from: each row names the card (its nickname, else its number);
 * with [lines] 2 a second line gives its number and balance. The flags add its rider type, the
 * moves to another phone it has left, and the passes on it (when its contents are loaded). A tap
 * hands the card to [onSelect].
 */
class FareMediumSelectionAdapter(
    private val fareMediums: List<FareMedium>,
    private val confHelper: ConfHelper,
    private val lines: Int,
    private val showRiderTypes: Boolean = false,
    private val showRemainingTransfer: Boolean = false,
    private val showPasses: Boolean = false,
    private val onSelect: (FareMedium) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.fare_medium_selection_item, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val fareMedium = fareMediums[position]
        val context = holder.itemView.context
        val number = context.getString(R.string.fare_medium_id, fareMedium.printedCardNumber)
        holder.itemView.findViewById<TextView>(R.id.textViewFareMediumName).text =
            if (fareMedium.nickname.isNullOrBlank()) number else fareMedium.nickname
        val details = mutableListOf<String>()
        if (lines >= 2) {
            details += "$number  ${confHelper.getConfigurationPurchaseOptionsCurrencySymbol(fareMedium.storedValue)}"
        }
        fareMedium.fareCategory?.fareCategoryName?.takeIf { showRiderTypes && it.isNotEmpty() }?.let {
            details += context.getString(R.string.attach_passes_eligible_fare_media_rider_type, it)
        }
        if (showRemainingTransfer) {
            details += context.getString(R.string.fare_medium_remaining_transfers, fareMedium.remainingTransferCount)
        }
        fareMedium.fareMediumContents?.fares?.takeIf { showPasses && it.isNotEmpty() }?.let { fares ->
            details += fares.joinToString(", ") { it.name.orEmpty() }
        }
        holder.itemView.findViewById<TextView>(R.id.textViewFareMediumDetails).apply {
            text = details.joinToString("\n")
            visibility = if (details.isEmpty()) View.GONE else View.VISIBLE
        }
        holder.itemView.setOnClickListener { onSelect(fareMedium) }
    }

    override fun getItemCount() = fareMediums.size
}
