/*
 * Shows single select fields as a labeled spinner and holds the bindOptions and selectOption
 * helpers that MultiSpinnerAdapterDelegate also calls. On bind, the holder fills the spinner from
 * data.allOptions and publishes each choice with its field on dropdownSelects. It then restores
 * the last choice from the delegate's identity map.
 */
package co.tallato.formly.adapterdelegates

import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import co.tallato.R.id
import co.tallato.domain.model.authentication.Formly
import co.tallato.domain.model.authentication.SelectData
import co.tallato.formly.adapter.viewholder.FormlyViewHolder
import co.tallato.helpers.ConfHelper
import org.octa.tallato.R
import rx.subjects.PublishSubject
import java.util.IdentityHashMap

/**
 * A select field: a spinner of the field's options; each choice publishes the option's id on
 * [dropdownSelects].
 */
class SpinnerAdapterDelegate(
    confHelper: ConfHelper,
    private val dropdownSelects: PublishSubject<Pair<Formly, String>>,
    private val formlyDelegatesValidator: FormlyDelegatesValidator
) : FormlyAdapterDelegate(confHelper) {

    /**
     * Survives holder recycling and is keyed by the field object's identity; for example, a row
     * scrolled off and back reselects its stored option.
     */
    private val chosenValues = IdentityHashMap<Formly, String>()

    override fun isFormlyForType(formly: Formly?, position: Int, items: MutableList<Formly>): Boolean =
        formlyDelegatesValidator.spinnerAdapterDelegate(formly)

    override fun onCreateFormlyViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): FormlyViewHolder =
        SpinnerViewHolder(layoutInflater.inflate(R.layout.formly_spinner_item, parent, false))

    inner class SpinnerViewHolder(private val view: View) : FormlyViewHolder(view) {

        // Public and looked up on each access.
        val spinner: Spinner get() = view.findViewById(id.formlySpinner)

        override fun onBind(formly: Formly?, forms: MutableList<Formly>) {
            view.findViewById<TextView>(id.formlySpinnerTextView).text = formly?.templateOptions?.label
            val options = formly?.data?.allOptions.orEmpty()
            // Stores, then publishes, the id, or else the name, or else ""; for example, an option
            // with id "us" and name "United States" gives "us".
            bindOptions(spinner, options) { option -> formly?.let { val value = option.id ?: option.name ?: ""; chosenValues[it] = value; dropdownSelects.onNext(Pair.create(it, value)) } }
            // Runs only when a choice was stored; on a first bind, the spinner stays on the
            // adapter's first item.
            formly?.let { chosenValues[it] }?.let { selectOption(spinner, options, it) }
        }
    }
}

/** Fills [spinner] with the names of [options]; [onSelected] gets each option chosen. */
internal fun bindOptions(spinner: Spinner, options: List<SelectData.Option>, onSelected: (SelectData.Option) -> Unit) {
    // Options with a null name show as empty rows, so positions stay aligned with the list.
    spinner.adapter = ArrayAdapter(spinner.context, android.R.layout.simple_spinner_dropdown_item, options.map { it.name ?: "" })
    spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        // The position indexes options directly, which holds because the adapter was built from
        // the same list in the same order.
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) = onSelected(options[position])

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }
}

/** Selects the option of [spinner] whose id or name is [value], ignoring case. */
internal fun selectOption(spinner: Spinner, options: List<SelectData.Option>, value: String) {
    // A null id never matches, so the comparison falls through to the name, and the first match
    // wins; for example, "ca" selects an option named "CA".
    val position = options.indexOfFirst { value.equals(it.id, ignoreCase = true) || value.equals(it.name, ignoreCase = true) }
    // No match (-1) leaves the current selection; passing false selects without animation.
    if (position >= 0) spinner.setSelection(position, false)
}
