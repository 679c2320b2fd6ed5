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
 * A list of cards to choose one from: each row shows the card's nickname and number, its balance
 * in [mode] 1 (a balance transfer), and as asked its rider type, its remaining transfers (by
 * default in mode 2, the virtual cards to move) and its passes. Tapping a row hands its card to
 * [onSelect].
 */
class FareMediumSelectionAdapter(
    private val fareMedia: List<FareMedium>,
    private val confHelper: ConfHelper,
    private val mode: Int,
    private val showRiderTypes: Boolean = false,
    private val showRemainingTransfer: Boolean = mode == 2,
    private val showPasses: Boolean = false,
    private val onSelect: (FareMedium) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_manage_card, parent, false)) {}

    override fun getItemCount(): Int = fareMedia.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val card = fareMedia[position]
        val context = holder.itemView.context
        val details = listOfNotNull(
            context.getString(R.string.fare_medium_id, card.printedCardNumber),
            if (mode == 1) confHelper.getConfigurationPurchaseOptionsCurrencySymbol(card.storedValue) else null,
            if (showRiderTypes) card.fareCategory?.fareCategoryName else null,
            if (showRemainingTransfer) context.getString(R.string.fare_medium_selection_remaining_transfers, card.remainingTransferCount) else null,
            if (showPasses) card.fareMediumContents?.fares?.mapNotNull { it.name }?.joinToString() else null
        ).filter { it.isNotEmpty() }
        holder.itemView.findViewById<TextView>(R.id.textViewFareMediaNickname).text = card.nickname
        holder.itemView.findViewById<TextView>(R.id.textViewId).text = details.joinToString("\n")
        holder.itemView.setOnClickListener { onSelect(card) }
    }
}
