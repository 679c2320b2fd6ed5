/*
 * Binds each fare to a card item inflated from FareItemBinding, whose product area gets one row
 * with the fare's amount formatted with the configured currency symbol. Each holder injects its
 * own ConfHelper to color the product background and describe the logo, while amounts use the
 * ConfHelper passed to the adapter.
 */
package co.tallato.manage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import co.tallato.CustomerMobileApp
import co.tallato.databinding.FareItemBinding
import co.tallato.databinding.FareItemRowBinding
import co.tallato.domain.model.fare_medium.fares.Fare
import co.tallato.helpers.ConfHelper

import javax.inject.Inject

import org.octa.tallato.R

/**
 * The fares (passes) on a card, one card view each: the pass name and its value. With
 * [mode] [MODE_ACTIVATE] each fare has an activate button that hands [onClick] the fare's deep
 * link, its uuid and whether it has expired; the fare whose uuid is [selectedFareUuid] is shown
 * selected.
 */
class FaresAdapter(
    private val confHelper: ConfHelper,
    private val fares: List<Fare>,
    private val mode: Int,
    private val selectedFareUuid: String?,
    private val onClick: (deeplinkUrl: String?, uuid: String?, isPassExpired: Boolean) -> Unit
) : RecyclerView.Adapter<FaresAdapter.FareViewHolder>() {

    override fun getItemCount(): Int = fares.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FareViewHolder =
        FareViewHolder(FareItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: FareViewHolder, position: Int) {
        val fare = fares[position]
        with(holder.binding) {
            passType.text = fare.name
            // Rows are inflated into product on every bind, so the old ones are removed first;
            // otherwise a recycled holder would also show the rows of earlier fares.
            product.removeAllViews()
            FareItemRowBinding.inflate(LayoutInflater.from(product.context), product, true).apply {
                textPassItem.setText(R.string.available_passes_value)
                textPassValue.text = confHelper.getConfigurationPurchaseOptionsCurrencySymbol(fare.amount)
            }
            // A fare without a uuid is never shown selected, even when selectedFareUuid is null
            // too.
            selectionOverlay.visibility = if (fare.uuid != null && fare.uuid == selectedFareUuid) View.VISIBLE else View.GONE
            btnActivate.visibility = if (mode == MODE_ACTIVATE) View.VISIBLE else View.GONE
            // The expired flag is true only when the status equals "EXPIRED" exactly; the listener
            // is set even when the button is hidden.
            btnActivate.setOnClickListener { onClick(fare.deeplinkUrl, fare.uuid, fare.status == EXPIRED) }
        }
    }

    class FareViewHolder(val binding: FareItemBinding) : RecyclerView.ViewHolder(binding.root) {
        @Inject
        lateinit var confHelper: ConfHelper

        init {
            // The injection has to run before confHelper is read on the next lines, since reading
            // the lateinit field first would throw.
            CustomerMobileApp.component.inject(this)
            binding.singleProduct.setBackgroundColor(confHelper.dataThemeBackgroundColor)
            binding.ivProductLogo.contentDescription = confHelper.conf?.organization?.shortDisplayName
        }
    }

    companion object {
        const val MODE_ACTIVATE = 1
        private const val EXPIRED = "EXPIRED"
    }
}
