/*
 * Shows checkbox fields and keeps their ticks across row recycling. The delegate owns a map from
 * field to checked state, which each holder reads on bind and writes on every change. Changes go
 * out on the same textChanges stream as text inputs, as the strings "true" or "false". The holder
 * checks the required rule and shows its error only after enableValidation.
 */
package co.tallato.formly.adapterdelegates

import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import co.tallato.R.id
import co.tallato.domain.model.authentication.Formly
import co.tallato.formly.adapter.viewholder.FormlyViewHolder
import co.tallato.formly.adapter.viewholder.ValidatableViewHolder
import co.tallato.helpers.ConfHelper
import org.octa.tallato.R
import rx.subjects.PublishSubject

/**
 * A check box with the field's label; each change publishes "true" or "false". A required box
 * must be checked.
 */
class CheckBoxAdapterDelegate(
    confHelper: ConfHelper,
    private val textChanges: PublishSubject<Pair<Formly, String>>,
    private val formlyDelegatesValidator: FormlyDelegatesValidator
) : FormlyAdapterDelegate(confHelper) {

    /**
     * Shared by every holder of this delegate, which is why CheckBoxViewHolder is an inner class;
     * it is keyed through Formly's own equals and hashCode.
     */
    private val checkedStates = mutableMapOf<Formly, Boolean>()

    override fun isFormlyForType(formly: Formly?, position: Int, items: MutableList<Formly>): Boolean =
        formlyDelegatesValidator.checkBoxAdapterDelegate(formly)

    override fun onCreateFormlyViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): FormlyViewHolder =
        CheckBoxViewHolder(layoutInflater.inflate(R.layout.formly_checkbox_item, parent, false))

    inner class CheckBoxViewHolder(private val view: View) : ValidatableViewHolder(view) {

        private var formly: Formly? = null
        private var validationEnabled = false
        private val checkBox: CheckBox get() = view.findViewById(id.formlyCheckBox)

        override fun onBind(formly: Formly?, forms: MutableList<Formly>) {
            this.formly = formly
            // The old listener is removed first, so setting isChecked below neither publishes a
            // change nor stores a state for the field being bound.
            checkBox.setOnCheckedChangeListener(null)
            checkBox.text = formly?.templateOptions?.label
            // A remembered state wins; otherwise the box is checked only when defaultValue equals
            // true, and null or anything else leaves it unchecked.
            checkBox.isChecked = formly?.let { checkedStates[it] } ?: (formly?.defaultValue == true)
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                formly?.let { checkedStates[it] = isChecked }
                formly?.let { textChanges.onNext(Pair.create(it, isChecked.toString())) }
                // Before enableValidation no error appears, so an untouched form stays quiet.
                if (validationEnabled) showError()
            }
        }

        private fun showError() {
            // The message is validation_required formatted with the field's label; a valid box
            // clears any earlier error.
            checkBox.error = if (isValid()) null else
                view.context.getString(R.string.validation_required, formly?.templateOptions?.label)
        }

        override fun enableValidation() {
            validationEnabled = true
            showError()
        }

        // Only a required field can fail. For example, required true and unchecked gives false,
        // while required null or false always gives true.
        override fun isValid(): Boolean = formly?.templateOptions?.required != true || checkBox.isChecked
    }
}
