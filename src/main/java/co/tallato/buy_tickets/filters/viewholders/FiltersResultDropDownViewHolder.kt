/*
 * Shows one store filter as a titled spinner of its values and reports each new choice of a value
 * through the click callback. bind fills the spinner with the value texts plus a trailing
 * placeholder entry that the adapter hides from the drop-down. It then preselects either that
 * placeholder or the first applied filter's value, and only after that attaches the selection
 * listener. publishOnItemSelected maps the chosen text back to a value and updates pairs, which
 * keeps one (filter uuid, value uuid) pair per filter in the order the filters were chosen.
 * Because pairs is passed in and changed in place, its owner sees every change.
 */
package co.tallato.buy_tickets.filters.viewholders

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import androidx.core.util.Pair
import co.tallato.domain.model.store.filter.FilterResult
import co.tallato.helpers.ConfHelper
import co.tallato.sdk.post_body.AppliedFilter
import co.tallato.widgets.CustomSpinnerSelection
import org.octa.tallato.R
import co.tallato.R as TallatoR

class FiltersResultDropDownViewHolder(
    itemView: View,
    private val pairs: ArrayList<Pair<String, String>>,
    internal val confHelper: ConfHelper,
    private val filterClickListener: (filter: FilterResult, appliedFilter: AppliedFilter, isDelete: Boolean) -> Unit
) :
    BaseFilterViewHolder(itemView) {

    /**
     * Runs for a position the user picked. It reads the item text at that position and acts only
     * when a value of filterResult has the same text, ignoring case, and that filter/value pair is
     * not yet in pairs. Reselecting the current value therefore sends no callback.
     */
    internal fun publishOnItemSelected(
        parent: AdapterView<*>,
        position: Int,
        filterResult: FilterResult
    ) {
        val selectedValue = parent.getItemAtPosition(position) as String

        filterResult.values?.forEach { value ->
            if (value.value.equals(selectedValue, ignoreCase = true)) {
                var found = false
                if (!pairs.contains(Pair.create(filterResult.uuid, value.uuid))) {
                    // Replace the pair of this filter and drop every pair selected after it
                    for ((index, selectedPair) in pairs.withIndex()) {
                        // Example: with pairs [(A,a1),(B,b1),(C,c1)] and filter B changed to b2,
                        // index 1 gets (B,b2) and the tail is cleared, leaving [(A,a1),(B,b2)].
                        // Choices made for later filters are dropped.
                        if (selectedPair.first == filterResult.uuid) {
                            found = true
                            pairs.remove(selectedPair)
                            pairs.add(
                                index,
                                Pair.create(filterResult.uuid, value.uuid)
                            )
                            pairs.subList(index + 1, pairs.size).clear()
                            // The list was just changed during iteration, so the loop must stop
                            // here; advancing the iterator again could throw a
                            // ConcurrentModificationException.
                            break
                        }
                    }
                    if (!found) {
                        // This filter has no pair yet, so the choice goes at the end, after the
                        // filters chosen before it.
                        pairs.add(Pair.create(filterResult.uuid, value.uuid))
                    }
                    // The category and image fields are left empty and isDelete is false, since
                    // this path only adds or replaces a selection.
                    filterClickListener.invoke(
                        filterResult, AppliedFilter(
                            categoryId = "",
                            categoryName = "",
                            filterTypeId = filterResult.uuid,
                            filterItemId = value.uuid,
                            filterItemName = selectedValue,
                            filterTypeName = filterResult.type,
                            filterItemType = filterResult.name,
                            imageUrl = ""
                        ), false
                    )
                }
            }
        }
    }

    /**
     * Sets every view of the row, so it can run again on a reused item view. The listener is
     * removed before any programmatic setSelection, so those selections never reach
     * publishOnItemSelected.
     */
    override fun bind(filterResult: FilterResult) {
        with(itemView) {
            findViewById<TextView>(TallatoR.id.title).text = filterResult.displayName?.toUpperCase() ?: ""
            findViewById<TextView>(TallatoR.id.title).setTextColor(confHelper.backgroundThemePrimaryTextColor)
            // Values with no text become empty entries, which keeps spinner positions equal to
            // indices in filterResult.values, as the preselection below relies on.
            val list = filterResult.values?.map { it.value ?: "" }?.toMutableList() ?: mutableListOf()

            // The placeholder goes last: placeholderText if set, otherwise displayName. If both
            // are null, nothing is appended.
            when {
                filterResult.placeholderText != null -> list.add(filterResult.placeholderText ?: "")
                filterResult.displayName != null -> list.add(filterResult.displayName ?: "")
            }

            val adapter =
                object : ArrayAdapter<String>(context, R.layout.simple_spinner_item, list) {

                    // The last entry is the placeholder and is not offered in the list
                    override fun getCount(): Int {
                        // Example: three values plus the placeholder give a list of four and a
                        // count of three. The drop-down shows positions 0 to 2, while position 3
                        // can still be selected in code.
                        return super.getCount() - 1
                    }

                    override fun getDropDownView(
                        position: Int,
                        convertView: View?,
                        parent: ViewGroup
                    ): View {
                        val view = super.getDropDownView(position, convertView, parent)
                        view.findViewById<CheckedTextView>(TallatoR.id.ctv_spinner)?.setTextColor(confHelper.backgroundThemePrimaryTextColor)
                        view.findViewById<CheckedTextView>(TallatoR.id.ctv_spinner)?.setBackgroundColor(confHelper.backgroundThemeBackgroundColor)
                        return view
                    }

                    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                        val view = super.getView(position, convertView, parent)
                        view.findViewById<TextView>(TallatoR.id.tv_spinner)?.setTextColor(confHelper.backgroundThemePrimaryTextColor)
                        return view
                    }
                }

            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item)
            findViewById<CustomSpinnerSelection>(TallatoR.id.spinner).adapter = adapter
            findViewById<CustomSpinnerSelection>(TallatoR.id.spinner).backgroundTintList =
                ColorStateList.valueOf(confHelper.backgroundThemePrimaryTextColor)

            findViewById<CustomSpinnerSelection>(TallatoR.id.spinner).onItemSelectedListener = null
            // adapter.count equals the placeholder's index, so the spinner starts by showing the
            // placeholder text.
            findViewById<CustomSpinnerSelection>(TallatoR.id.spinner).setSelection(adapter.count, false)

            filterResult.values?.let { values ->
                filterResult.appliedFilters?.let { appliedFilters ->
                    if (appliedFilters.isNotEmpty()) {
                        // Only the first applied filter is used. Its uuid is matched against value
                        // uuids, and because list positions match value indices, i is the spinner
                        // position to select.
                        val filter = appliedFilters.first()
                        for (i in values.indices) {
                            if (values[i].uuid == filter.uuid) {
                                findViewById<CustomSpinnerSelection>(TallatoR.id.spinner).setSelection(i, false)
                            }
                        }
                    }
                }

            }

            val manager =
                context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
            // Captured once per bind and cleared by the listener below, so at most one selection
            // event per bind is skipped.
            var a11yIsEnabled = manager.isTouchExplorationEnabled

            findViewById<CustomSpinnerSelection>(TallatoR.id.spinner).onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        // With touch exploration on, the first selection event is skipped
                        if (a11yIsEnabled) {
                            a11yIsEnabled = false
                            return
                        }
                        publishOnItemSelected(parent, position, filterResult)
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }
                }
            findViewById<ImageView>(TallatoR.id.clear).visibility = View.GONE
        }
    }
}
