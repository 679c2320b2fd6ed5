/*
 * Rebuilds the row's chip group on every bind: the old chips are cleared, one checkable chip is
 * added for each value, and a chip is checked when its uuid matches the first applied filter's. A
 * click packs the filter and that value into an AppliedFilter for the listener.
 */
package co.tallato.buy_tickets.filters.viewholders

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import co.tallato.domain.model.store.filter.FilterResult
import co.tallato.helpers.ConfHelper
import co.tallato.sdk.post_body.AppliedFilter
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import org.octa.tallato.R

/**
 * A filter shown as one chip per value; the chosen value (the filter's applied filter) is checked.
 * A tapped chip is reported with whether its value opens another filter (has_next).
 */
class ChipsViewHolder(
    itemView: View,
    private val confHelper: ConfHelper,
    private val filterClickListener: (filter: FilterResult, appliedFilter: AppliedFilter, hasNext: Boolean) -> Unit
) : BaseFilterViewHolder(itemView) {

    override fun bind(filterResult: FilterResult) {
        // uppercase() uses the invariant locale, so the title reads the same in any device
        // language; a missing display name leaves it empty.
        itemView.findViewById<TextView>(R.id.title).text = filterResult.displayName?.uppercase() ?: ""
        val chipGroup = itemView.findViewById<ChipGroup>(R.id.chipGroup)
        // Holders are reused, so without this the chips of the last filter bound would stay beside
        // the new ones.
        chipGroup.removeAllViews()
        // Only the first applied filter counts; when none is chosen, chosen is null.
        val chosen = filterResult.appliedFilters?.firstOrNull()?.uuid
        filterResult.values.orEmpty().forEach { value ->
            chipGroup.addView(Chip(itemView.context).apply {
                text = value.value
                isCheckable = true
                isChecked = value.uuid == chosen
                chipStrokeColor = ColorStateList.valueOf(confHelper.dataThemeAccentColor)
                setOnClickListener {
                    filterClickListener(
                        filterResult, AppliedFilter("", "", filterResult.uuid, value.uuid, value.value,
                            filterResult.type, filterResult.name, value.imageUrl), value.isHasNext
                    )
                }
            })
        }
    }
}
