/*
 * Drives a list of spinner rows, one per FilterResult, and keeps the user's choices as an ordered
 * chain of applied filters. setResults replaces the rows and recomputes focusPosition, and each
 * bind fills a spinner, restores its stored choice and then attaches a selection listener. A user
 * selection flows through publishOnItemSelected into appliedFilterPairs and appliedFilters, then
 * to analytics and SelectionCallback. The clear icon runs clearAppliedFilters, which trims both
 * lists and reports what is left through the same callback.
 */
package co.tallato.buy_tickets.filters

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.util.Pair
import androidx.recyclerview.widget.RecyclerView
import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.domain.model.store.filter.FilterResult
import co.tallato.helpers.ConfHelper
import co.tallato.sdk.post_body.AppliedFilter
import co.tallato.widgets.CustomSpinnerSelection
import org.octa.tallato.R

class StoreFiltersAdapter constructor(private val context: Context, val confHelper: ConfHelper,
                                      private val analyticsAdapter: AnalyticsPlatformAdapter,
                                      private val selectionCallback: SelectionCallback) : RecyclerView.Adapter<StoreFiltersAdapter.StoreFiltersViewHolder>() {

    /**
     * Rows in display order, replaced wholesale by setResults and indexed by position in binding,
     * getItemId and the focus scan.
     */
    private val filterResults: MutableList<FilterResult> = mutableListOf()
    /**
     * Filters reported to SelectionCallback. The same mutable instance is passed each time, so the
     * receiver sees later changes made here. Order matters because category handling cuts off
     * everything after a given filter's entry.
     */
    val appliedFilters: MutableList<AppliedFilter> = mutableListOf()
    /**
     * Pairs of filter uuid and value uuid in selection order. publishOnItemSelected replaces a
     * filter's existing pair rather than adding a second one, so each filter has at most one pair,
     * and a selection whose pair is already present is ignored.
     */
    private val appliedFilterPairs: MutableList<Pair<String?, String?>> = mutableListOf()
    /**
     * Row whose selection also sends a focus accessibility event. It is recomputed from 0 by
     * setNextViewHolderForFocusPosition.
     */
    private var focusPosition: Int = 0

    /**
     * Scans rows in order. Each category row with no applied filters moves focusPosition to its
     * index, and the first non-category row with none ends the scan after adding one. Example: for
     * rows [category with applied, category empty, non-category empty], focusPosition becomes 1 at
     * index 1 and then 2 on return. If every row has applied filters, it stays 0.
     */
    private fun setNextViewHolderForFocusPosition() {
        val size = filterResults.size
        focusPosition = 0
        var position = 0
        while (position < size) {
            val results = filterResults[position]
            val applied = results.appliedFilters
            if (applied == null || applied.isEmpty()) {
                if (!results.type.equals("category", true)) {
                    focusPosition += 1
                    return
                }
                focusPosition = position
            }
            position++
        }
    }

    inner class StoreFiltersViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(filterResult: FilterResult) {
            val root = itemView
            if (filterResult.displayName != null) {
                root.findViewById<TextView>(R.id.title).text = filterResult.displayName?.uppercase()
            }

            root.findViewById<TextView>(R.id.title)
                .setTextColor(confHelper.backgroundThemePrimaryTextColor)

            // Null value texts become empty strings, so the list keeps one entry per Value and
            // spinner indexes match filterResult.values indexes.
            val values = filterResult.values?.map { it.value ?: "" }?.toMutableList()
                ?: mutableListOf()


            // When a placeholder is present, it is appended after the real values, at index
            // values.size.
            val placeholder = filterResult.placeholderText
            if (placeholder != null && placeholder.isNotEmpty()) {
                values += placeholder.toString()
            }
            val adapter = object : ArrayAdapter<String>(root.context, R.layout.simple_spinner_item,
                values) {

                // The count excludes the placeholder, so the drop-down lists only real values.
                // Position count in the backing list is the placeholder slot that the later
                // setSelection calls target.
                override fun getCount(): Int {
                    return filterResult.values?.size ?: 0
                }

                // Drop-down rows get both the theme text and background colours, while the closed
                // view below only recolours its text.
                override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                    val view = super.getDropDownView(position, convertView, parent)
                    val tv = view.findViewById<CheckedTextView>(R.id.ctv_spinner)
                    tv.setTextColor(confHelper.backgroundThemePrimaryTextColor)
                    tv.setBackgroundColor(confHelper.backgroundThemeBackgroundColor)
                    return view
                }

                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                    val view = super.getView(position, convertView, parent)
                    val tv = view.findViewById<TextView>(R.id.tv_spinner)
                    tv.setTextColor(confHelper.backgroundThemePrimaryTextColor)
                    return view
                }

            }
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item)

            root.findViewById<CustomSpinnerSelection>(R.id.spinner).adapter = adapter
            root.findViewById<CustomSpinnerSelection>(R.id.spinner)
                .backgroundTintList = ColorStateList.valueOf(confHelper.backgroundThemePrimaryTextColor)

            // Cleared before the programmatic setSelection calls below and reattached after them,
            // so no listener is installed while the row's stored choice is restored.
            root.findViewById<CustomSpinnerSelection>(R.id.spinner).onItemSelectedListener = null

            var selectionSet = false
            // With non-empty applied filters, the spinner selects the index of the value whose
            // uuid matches the first applied filter. An empty list, null applied filters or null
            // values select position adapter.count instead. If values are non-null but no uuid
            // matches, no setSelection is made.
            if (filterResult.appliedFilters != null) {
                if (filterResult.appliedFilters!!.isNotEmpty()) {
                    val applied = filterResult.appliedFilters!!.first()
                    if (filterResult.values != null) {
                        for ((index, value) in filterResult.values!!.withIndex()) {
                            if (value.uuid == applied.uuid) {
                                root.findViewById<CustomSpinnerSelection>(R.id.spinner).setSelection(index, false)
                            }
                        }
                        selectionSet = true
                    }
                } else {
                    root.findViewById<CustomSpinnerSelection>(R.id.spinner).setSelection(adapter.count, false)
                    selectionSet = true
                }
            }
            if (!selectionSet) {
                root.findViewById<CustomSpinnerSelection>(R.id.spinner).setSelection(adapter.count, false)
            }

            root.findViewById<CustomSpinnerSelection>(R.id.spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int,
                                            id: Long) {
                    // Only the row at focusPosition sends a focus accessibility event from its
                    // container before the selection is published.
                    if (getAdapterPosition() == focusPosition) {
                        root.findViewById<LinearLayout>(R.id.container).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                    }
                    publishOnItemSelected(parent, position, filterResult)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) = Unit

            }
            root.findViewById<ImageView>(R.id.clear).setOnClickListener {
                clearAppliedFilters(filterResult)
            }
        }
    }

    /**
     * Compares the selected text with every value, ignoring case, and processes each match in
     * turn. Example: with pairs [(A,a1),(B,b1),(C,c1)], choosing b2 in filter B replaces (B,b1)
     * with (B,b2) and drops (C,c1), giving [(A,a1),(B,b2)]. Choosing a value of a filter that has
     * no pair appends one.
     */
    private fun publishOnItemSelected(parent: AdapterView<*>, position: Int, filterResult: FilterResult) {
        val selected = parent.getItemAtPosition(position) as String
        for (results in filterResult.values ?: emptyList()) {
            if (results.value.equals(selected, ignoreCase = true)) {
                val filterUuid = filterResult.uuid
                val uuid = results.uuid
                if (!appliedFilterPairs.contains(Pair.create(filterUuid, uuid))) {
                    var added = false
                    for ((index, pair) in appliedFilterPairs.withIndex()) {
                        if (pair.first == filterUuid) {
                            appliedFilterPairs.remove(pair)
                            appliedFilterPairs.add(index, Pair.create(filterUuid, uuid))
                            appliedFilterPairs.subList(index + 1, appliedFilterPairs.size).clear()
                            added = true
                            break
                        }
                    }
                    if (!added) {
                        appliedFilterPairs.add(Pair.create(filterUuid, uuid))
                    }
                    // Updates appliedFilters before analytics and the callback run, so the
                    // callback receives the list already holding this choice.
                    setAppliedFilter(filterResult, AppliedFilter("", "", filterResult.uuid, results.uuid, selected,
                        filterResult.type, filterResult.name, ""))
                    analyticsAdapter.filterApplied(filterResult.displayName, filterResult.uuid, results.value)
                    selectionCallback.onFilterSelected(appliedFilters)

                }
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoreFiltersViewHolder {
        return StoreFiltersViewHolder(LayoutInflater.from(context)
            .inflate(R.layout.store_filter_item, parent, false))
    }

    /**
     * Trims appliedFilterPairs from this filter's pair onward. For category rows, appliedFilters
     * loses this filter's first entry and every later one; for other rows, only entries with this
     * filterUuid are removed, wherever they sit. Example: clearing category B from [A,B,C] leaves
     * [A], while clearing non-category B leaves [A,C]. The callback always fires, even when
     * nothing matched.
     */
    fun clearAppliedFilters(filterResult: FilterResult) {
        analyticsAdapter.clearFilter()
        val filterUUid = filterResult.uuid
        for ((index, results) in appliedFilterPairs.withIndex()) {
            if (results.first == filterUUid) {
                appliedFilterPairs.subList(index, appliedFilterPairs.size).clear()
                break
            }
        }
        if (filterResult.type.equals("category", true)) {
            for ((index, line) in appliedFilters.withIndex()) {
                if (line.filterUuid == filterResult.uuid) {
                    appliedFilters.subList(index, appliedFilters.size).clear()
                    break
                }
            }
        } else {
            val iterator = appliedFilters.iterator()
            while (iterator.hasNext()) {
                if (iterator.next().filterUuid == filterResult.uuid) {
                    iterator.remove()
                }
            }
        }
        selectionCallback.onFilterSelected(appliedFilters)
    }

    override fun onBindViewHolder(viewHolder: StoreFiltersViewHolder, position: Int) {
        viewHolder.bind(filterResults[position])
    }

    override fun getItemCount(): Int {
        return filterResults.size
    }

    override fun getItemId(position: Int): Long {
        // The id is the uuid string's hash code, and a null uuid maps to 0.
        return filterResults[position].uuid?.hashCode()?.toLong() ?: 0
    }

    /**
     * Every entry whose filterUuid matches is updated in place with filterValue, value and uuid;
     * with no match, the new entry is appended at the end. Then, only for category rows whose own
     * appliedFilters is non-null and non-empty, entries after the first match are cut, so updating
     * B in [A,B,C] gives [A,B].
     */
    fun setAppliedFilter(filterResult: FilterResult, filter: AppliedFilter) {
        var found = false
        for (applied in appliedFilters) {
            if (applied.filterUuid == filter.filterUuid) {
                applied.filterValue = filter.filterValue
                applied.value = filter.value
                applied.uuid = filter.uuid
                found = true
            }
        }
        if (!found) {
            appliedFilters.add(filter)
        }
        val applied = filterResult.appliedFilters ?: return
        if (filterResult.type.equals("category", true)) {
            if (applied.isNotEmpty()) {
                for ((index, line) in appliedFilters.withIndex()) {
                    if (line.filterUuid == filterResult.uuid) {
                        appliedFilters.subList(index + 1, appliedFilters.size).clear()
                        break
                    }
                }

            }
        }
    }

    /**
     * Receives appliedFilters after each published selection and after each clear.
     */
    interface SelectionCallback {
        fun onFilterSelected(appliedFilters: MutableList<AppliedFilter>)
    }

    /**
     * notifyDataSetChanged runs before focusPosition is recomputed. The value is read only inside
     * the spinner selection listener, not while binding.
     */
    fun setResults(filterResults: List<FilterResult>) {
        this.filterResults.clear()
        this.filterResults.addAll(filterResults)
        notifyDataSetChanged()
        setNextViewHolderForFocusPosition()

    }

}
