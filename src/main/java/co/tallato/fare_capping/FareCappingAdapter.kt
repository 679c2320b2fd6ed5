/*
 * Turns each FareCapping into display-ready FareCappingBindingData once, at construction, and
 * shows it in a RecyclerView using one of three row layouts chosen by progress. toBindingData
 * builds two styled texts (an organization/type heading and a "current of target" line), formatted
 * cycle dates and the joined more-info text. getItemViewType picks zero, in-progress or complete
 * from the quantities, and onCreateViewHolder inflates the matching data-binding layout. Each
 * holder pushes the binding data into its layout through the shared base bind; the in-progress and
 * complete holders then set label texts according to the fare wording setting.
 */
package co.tallato.fare_capping

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.color
import androidx.core.text.inSpans
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import co.tallato.R.id
import co.tallato.data.util.Utils
import co.tallato.databinding.ItemFareCapInProgressBinding
import co.tallato.databinding.ItemFareCapStateCompleteBinding
import co.tallato.databinding.ItemFareCapStateNoProgressBinding
import co.tallato.domain.model.fare_capping.FareCapping
import co.tallato.domain.model.fare_capping.FareCappingBindingData
import co.tallato.helpers.ConfHelper
import org.octa.tallato.BR
import org.octa.tallato.R

class FareCappingAdapter(
        val context: Context?,
        val confHelper: ConfHelper,
        fareCappingList: List<FareCapping>
) : RecyclerView.Adapter<FareCappingAdapter.BaseFareCapViewHolder>() {

    /**
     * Mapped once at construction, so the adapter works from its own list. getItemCount,
     * getItemViewType and onBindViewHolder all index this list, and all spans and dates are
     * computed up front rather than on each bind.
     */
    private var bindingDataList: MutableList<FareCappingBindingData> = fareCappingList.map {
        toBindingData(it)
    }.toMutableList()

    /**
     * Builds one row's data. Quantities and description are copied as they are, the two spannables
     * carry the color and bold styling, and the cycle start and end times are parsed from the
     * server format and then formatted by confHelper.
     */
    private fun toBindingData(fareCapping: FareCapping): FareCappingBindingData {
        val typographySpannable = SpannableStringBuilder()
        // Colors and strings need a context. With a null context both spannables stay empty, while
        // the quantities, description, dates and more-info are still filled.
        context?.run {
            // The organization name line appears only when the configuration has child
            // organizations or is multi-agency, and the name is non-empty. The trailing newline
            // puts the type on a second line.
            if ((confHelper.childOrganizations.isNullOrEmpty().not()
                    || confHelper.isMultiAgencyOrganisation)
                    && fareCapping.organizationName.isNotEmpty()) {
                val orgTypeFaceSpan = StyleSpan(Typeface.BOLD)
                typographySpannable.inSpans(orgTypeFaceSpan) {
                    color(getColor(R.color.orgAccentBackgroundColor)) {
                        append(fareCapping.organizationName)
                    }
                }
                typographySpannable.append("\n")
            }
            typographySpannable.color(getColor(R.color.orgCollectionPrimaryTextColor)) {
                append(fareCapping.type)
            }
        }

        val currentQuantity = fareCapping.currentQuantity
        val targetQuantity = fareCapping.targetQuantity
        val description = fareCapping.description

        // Example: with current 3 and target 10 this yields a bold accent "3 ", the
        // fare_capping_of text in primary color, a bold accent "10 ", then the pass-used wording.
        val quantitySpannable = SpannableStringBuilder()
        context?.run {
            val quantityTypeFaceSpan = StyleSpan(Typeface.BOLD)
            quantitySpannable.inSpans(quantityTypeFaceSpan) {
                color(getColor(R.color.orgAccentBackgroundColor)) {
                    append("${fareCapping.currentQuantity} ")
                }
            }
            quantitySpannable.color(getColor(R.color.orgCollectionPrimaryTextColor)) {
                append(getString(R.string.fare_capping_of) + " ")
            }
            val quantitySpannableTargetQuantity = StyleSpan(Typeface.BOLD)
            quantitySpannable.inSpans(quantitySpannableTargetQuantity) {
                color(getColor(R.color.orgAccentBackgroundColor)) {
                    append("${fareCapping.targetQuantity} ")
                }
            }
            quantitySpannable.color(getColor(R.color.orgCollectionPrimaryTextColor)) {
                // useWordingFare switches to the fare-worded variant of the text; the view holders
                // below use the same switch for their labels.
                if (confHelper.useWordingFare) {
                    append(getString(R.string.fare_capping_pass_used_plural_fare))
                } else {
                    append(getString(R.string.fare_capping_pass_used_plural))
                }
            }
        }
        // When a parsed calendar is null, 0 millis is passed to formatting, so the shown date is
        // whatever confHelper formats for time zero. A null formatted result becomes an empty
        // string.
        val validityStartDate = Utils.convertToCalendarFormServer(fareCapping.cycleStartTime)
        val validityEndDate = Utils.convertToCalendarFormServer(fareCapping.cycleEndTime)
        val validityDuration =confHelper.getFormattedDateAndTime(validityStartDate?.timeInMillis?:0)
                .orEmpty()
        val renewalExpiryDate = confHelper.getFormattedDateAndTime(validityEndDate?.timeInMillis?:0)
                .orEmpty()
        // Entries are separated by a blank line; an empty list gives an empty string.
        val moreInfo = fareCapping.moreInfo.joinToString("\n\n")
        return FareCappingBindingData(
                typographySpannable,
                currentQuantity,
                targetQuantity,
                quantitySpannable,
                description,
                validityDuration,
                renewalExpiryDate,
                moreInfo)
    }

    override fun getItemCount(): Int = bindingDataList.size

    /**
     * The order of checks matters. Zero is tested first, so 0 of 0 counts as zero rather than
     * complete. Current at or above target, such as 5 of 5 or 6 of 5, is complete, and 3 of 5 is
     * in progress.
     */
    override fun getItemViewType(position: Int): Int {
        val data = bindingDataList[position]
        return when {
            data.currentQuantity == 0 -> {
                TYPE_QUANTITY_ZERO
            }
            data.currentQuantity >= data.targetQuantity -> {
                TYPE_QUANTITY_COMPLETE
            }
            else -> {
                TYPE_QUANTITY_IN_PROGRESS
            }
        }
    }

    override fun onBindViewHolder(holder: BaseFareCapViewHolder, position: Int) {
        holder.bind(bindingDataList[position])
    }

    /**
     * Each view type gets its own binding class. Any unknown type falls back to the complete
     * layout, the same as TYPE_QUANTITY_COMPLETE.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseFareCapViewHolder {
        val baseFareCapViewHolder: BaseFareCapViewHolder
        when (viewType) {
            TYPE_QUANTITY_ZERO -> {
                val binding = ItemFareCapStateNoProgressBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false)
                baseFareCapViewHolder = EmptyProgressViewHolder(binding)
            }

            TYPE_QUANTITY_IN_PROGRESS -> {
                val binding = ItemFareCapInProgressBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false)
                baseFareCapViewHolder = InProgressViewHolder(binding, confHelper)
            }

            TYPE_QUANTITY_COMPLETE -> {
                val binding = ItemFareCapStateCompleteBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false)
                baseFareCapViewHolder = CompleteProgressViewHolder(binding, confHelper)
            }
            else -> {
                val binding = ItemFareCapStateCompleteBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false)
                baseFareCapViewHolder = CompleteProgressViewHolder(binding, confHelper)
            }
        }
        return baseFareCapViewHolder
    }

    /**
     * Binds through the data-binding variable bindingData, so each row layout needs that variable
     * for the values to appear. executePendingBindings applies the values immediately, so a
     * recycled row is updated within this bind call.
     */
    abstract class BaseFareCapViewHolder(private val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {
        open fun bind(bindingData: FareCappingBindingData) {
            binding.setVariable(BR.bindingData, bindingData)
            binding.executePendingBindings()
        }
    }

    /**
     * Relies only on the base bind; no label texts are changed.
     */
    class EmptyProgressViewHolder(binding: ItemFareCapStateNoProgressBinding) :
            BaseFareCapViewHolder(binding)

    class InProgressViewHolder(binding: ItemFareCapInProgressBinding, val confHelper: ConfHelper) :
            BaseFareCapViewHolder(binding) {

        /**
         * Runs after super.bind, so these texts replace any text the layout's binding put into the
         * two label views.
         */
        override fun bind(bindingData: FareCappingBindingData) {
            super.bind(bindingData)
            itemView.findViewById<TextView>(id.labelCountStarted).text = itemView.context.getString(
                    if (confHelper.useWordingFare) R.string.fare_capping_count_started_label_fare
                    else R.string.fare_capping_count_started_label
            )

            itemView.findViewById<TextView>(id.labelCountEnds).text = itemView.context.getString(
                    if (confHelper.useWordingFare) R.string.fare_capping_final_pass_activation_label_fare
                    else R.string.fare_capping_final_pass_activation_label)
        }
    }

    class CompleteProgressViewHolder(binding: ItemFareCapStateCompleteBinding, private val confHelper: ConfHelper) :
            BaseFareCapViewHolder(binding) {
        /**
         * Runs after super.bind, so the expiry label text replaces any text set by the layout's
         * binding.
         */
        override fun bind(bindingData: FareCappingBindingData) {
            super.bind(bindingData)
            itemView.findViewById<TextView>(id.passExpires).text = itemView.context.getString(
                    if (confHelper.useWordingFare) R.string.fare_capping_free_pass_expires_fare
                    else R.string.fare_capping_free_pass_expires
            )
        }
    }


    /**
     * The values returned by getItemViewType and matched in onCreateViewHolder.
     */
    companion object {
        const val TYPE_QUANTITY_ZERO = 0
        const val TYPE_QUANTITY_IN_PROGRESS = 1
        const val TYPE_QUANTITY_COMPLETE = 2
    }
}
