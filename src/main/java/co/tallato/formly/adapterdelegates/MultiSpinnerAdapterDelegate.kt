/*
 * Shows a select field that has a child select as two labeled spinners in one row. The delegate
 * keeps an identity map of the last value chosen for each field, for the parent and the child
 * alike. Each holder publishes choices to textChanges and, on rebind, restores both spinners from
 * that map by matching the stored id or name. Only the first child field is shown.
 */
package co.tallato.formly.adapterdelegates

import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import co.tallato.R.id
import co.tallato.domain.model.authentication.Formly
import co.tallato.formly.adapter.viewholder.FormlyViewHolder
import co.tallato.helpers.ConfHelper
import org.octa.tallato.R
import rx.subjects.PublishSubject
import java.util.IdentityHashMap

/**
 * A select field with a second select under it (the field's child, e.g. country and state); each
 * choice publishes the option's id with its own field on [textChanges].
 */
class MultiSpinnerAdapterDelegate(
    confHelper: ConfHelper,
    private val textChanges: PublishSubject<Pair<Formly, String>>,
    private val formlyDelegatesValidator: FormlyDelegatesValidator
) : FormlyAdapterDelegate(confHelper) {

    /**
     * Keyed by object identity, so two equal but separate Formly instances keep their own choices;
     * entries live as long as the delegate.
     */
    private val chosenValues = IdentityHashMap<Formly, String>()

    override fun isFormlyForType(formly: Formly?, position: Int, items: MutableList<Formly>): Boolean =
        formlyDelegatesValidator.multiSpinnerAdapterDelegate(formly)

    override fun onCreateFormlyViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): FormlyViewHolder =
        MultiSpinnerViewHolder(layoutInflater.inflate(R.layout.formly_multi_spinner_item, parent, false))

    inner class MultiSpinnerViewHolder(private val view: View) : FormlyViewHolder(view) {

        private var formly: Formly? = null
        // Both spinners are looked up on each access rather than cached.
        private val parentSpinner: Spinner get() = view.findViewById(id.formlyParentSpinner)
        private val childSpinner: Spinner get() = view.findViewById(id.formlyChildSpinner)

        override fun onBind(formly: Formly?, forms: MutableList<Formly>) {
            this.formly = formly
            // Only the first child is used; with no child, its label is empty and its spinner gets
            // no options.
            val child = formly?.child?.firstOrNull()
            view.findViewById<TextView>(id.formlyParentSpinnerTextView).text = formly?.templateOptions?.label
            view.findViewById<TextView>(id.formlyChildSpinnerTextView).text = child?.templateOptions?.label
            // Each selection stores and publishes the option's id, falling back to its name and
            // then to ""; for example, an option with a null id and the name "CA" publishes "CA".
            bindOptions(parentSpinner, formly?.data?.allOptions.orEmpty()) { option ->
                formly?.let { val value = option.id ?: option.name ?: ""; chosenValues[it] = value; textChanges.onNext(Pair.create(it, value)) }
            }
            // Restored after bindOptions, since the new adapter starts from its first item.
            formly?.let { chosenValues[it] }?.let { setParentSpinnerValue(it) }
            // The child's choices are stored under the child field and published with it, not with
            // the parent.
            bindOptions(childSpinner, child?.data?.allOptions.orEmpty()) { option ->
                child?.let { val value = option.id ?: option.name ?: ""; chosenValues[it] = value; textChanges.onNext(Pair.create(it, value)) }
            }
            // The child is restored the same way, from its own entry in chosenValues.
            child?.let { chosenValues[it] }?.let { setChildValue(it) }
        }

        // Matching is done by selectOption; a value that matches no option leaves the spinner as
        // it is.
        fun setParentSpinnerValue(value: String) {
            selectOption(parentSpinner, formly?.data?.allOptions.orEmpty(), value)
        }

        fun setChildValue(value: String) {
            // Reads the child's options from the bound field again instead of keeping a copy.
            selectOption(childSpinner, formly?.child?.firstOrNull()?.data?.allOptions.orEmpty(), value)
        }
    }
}
