/*
 * Supplies the plain text field of a form. The validator's edit-text check decides which fields it
 * claims, and it inflates formly_input_item into an EditTextViewHolder. That holder gives
 * InputViewHolder the edit text, its TextInputLayout and the label through the three view
 * accessors. Both classes are open, and MultiLineTextInputAdapterDelegate extends the delegate.
 */
package co.tallato.formly.adapterdelegates

import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import co.tallato.R.id
import co.tallato.domain.model.authentication.Formly
import co.tallato.formly.adapter.viewholder.FormlyViewHolder
import co.tallato.formly.adapter.viewholder.InputViewHolder
import co.tallato.helpers.ConfHelper
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.octa.tallato.R
import rx.subjects.PublishSubject

/**
 * textChanges and the validator are private here, so subclasses must keep their own references.
 */
open class EditTextAdapterDelegate(
    confHelper: ConfHelper,
    private val textChanges: PublishSubject<Pair<Formly, String>>,
    private val formlyDelegatesValidator: FormlyDelegatesValidator
) : FormlyAdapterDelegate(confHelper) {

    override fun isFormlyForType(formly: Formly?, position: Int, items: MutableList<Formly>): Boolean {
        return formlyDelegatesValidator.editTextAdapterDelegate(formly)
    }

    override fun onCreateFormlyViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): FormlyViewHolder {
        return EditTextViewHolder(
                layoutInflater.inflate(
                        R.layout.formly_input_item,
                        parent, false
                ),
                textChanges, confHelper
        )
    }

    /**
     * A nested class, so it holds no reference to the delegate; textChanges and confHelper pass
     * straight through to InputViewHolder.
     */
    open class EditTextViewHolder(
        private val view: View,
        textChanges: PublishSubject<Pair<Formly, String>>,
        confHelper: ConfHelper
    ) : InputViewHolder(
            view,
            textChanges,
            confHelper
    ) {
        /**
         * Plain inputs show no equality error, unlike the email holder.
         */
        override fun equalityError() {
            // No-op for plain text inputs.
        }

        /**
         * Views are looked up on every call; findViewById returns null when the id is missing from
         * the inflated layout, hence the nullable return types.
         */
        override fun editText(): EditText? {
            return view.findViewById<TextInputEditText>(id.formlyInputEditText)
        }

        override fun textInputLayout(): TextInputLayout? {
            return view.findViewById(id.formlyInputTextInput)
        }

        override fun textView(): TextView? {
            return view.findViewById(id.formlyInputTextView)
        }
    }
}
