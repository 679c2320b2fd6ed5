/*
 * Supplies the email field of a form. The delegate claims fields that pass the validator's email
 * check and inflates formly_email_item into an EmailViewHolder. The holder inherits its text
 * handling from InputViewHolder and points it at an AutoCompleteTextView. It adds an equality
 * error message on the TextInputLayout and attaches a suggestion dropdown on bind when suggestions
 * exist. Callers can replace the input's filters through restrictEmojiInput.
 */
package co.tallato.formly.adapterdelegates

import android.text.InputFilter
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import co.tallato.R.id
import co.tallato.domain.model.authentication.Formly
import co.tallato.formly.adapter.viewholder.FormlyViewHolder
import co.tallato.formly.adapter.viewholder.InputViewHolder
import co.tallato.helpers.ConfHelper
import com.google.android.material.textfield.TextInputLayout
import org.octa.tallato.R
import rx.subjects.PublishSubject

class EmailAdapterDelegate(
    confHelper: ConfHelper,
    private val textChanges: PublishSubject<Pair<Formly, String>>,
    private val formlyDelegatesValidator: FormlyDelegatesValidator
) : FormlyAdapterDelegate(confHelper) {

    override fun isFormlyForType(formly: Formly?, position: Int, items: MutableList<Formly>): Boolean {
        return formlyDelegatesValidator.emailAdapterDelegate(formly)
    }

    override fun onCreateFormlyViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): FormlyViewHolder {
        return EmailViewHolder(
                layoutInflater.inflate(
                        R.layout.formly_email_item,
                        parent, false
                ),
                textChanges, confHelper
        )
    }

    /**
     * A nested class, so textChanges and confHelper reach InputViewHolder through its constructor.
     */
    class EmailViewHolder(
        private val view: View,
        textChanges: PublishSubject<Pair<Formly, String>>,
        confHelper: ConfHelper
    ) : InputViewHolder(
            view,
            textChanges,
            confHelper
    ) {
        /**
         * Starts empty; onBind attaches the dropdown adapter only when this list has entries.
         */
        private val emailSuggestions: MutableList<String> = mutableListOf()

        override fun equalityError() {
            // Setting error turns error display on, so later calls see isErrorEnabled true and
            // leave the message as it is.
            if (!view.findViewById<TextInputLayout>(id.tl_email).isErrorEnabled) {
                view.findViewById<TextInputLayout>(id.tl_email).error =
                        view.findViewById<TextInputLayout>(id.tl_email).resources.getString(
                                R.string.sign_in_email_equality_error
                        )
            }
        }

        override fun editText(): EditText {
            return view.findViewById<AutoCompleteTextView>(id.tv_email)
        }

        override fun onBind(formly: Formly?, forms: MutableList<Formly>) {
            // The base binding runs first; the suggestion adapter is then added on top of it.
            super.onBind(formly, forms)
            if (!emailSuggestions.isEmpty()) {
                // Each row uses the simple_dropdown_item_1line layout, built with the input's own
                // context.
                val suggestions = ArrayAdapter<String>(
                        view.findViewById<AutoCompleteTextView>(id.tv_email).context,
                        R.layout.simple_dropdown_item_1line, emailSuggestions
                )
                view.findViewById<AutoCompleteTextView>(id.tv_email)?.setAdapter(suggestions)
            }
        }

        /**
         * Replaces every filter on the input, including any set from the layout, with the given
         * array.
         */
        fun restrictEmojiInput(emojiFilter: Array<InputFilter>?) {
            view.findViewById<AutoCompleteTextView>(id.tv_email).filters = emojiFilter
        }

        /**
         * Overrides narrow the base's nullable returns to non-null, so a missing id fails at this
         * call.
         */
        override fun textInputLayout(): TextInputLayout {
            return view.findViewById(id.tl_email)
        }

        override fun textView(): TextView? {
            return view.findViewById(id.textView)
        }
    }
}
