/*
 * Supplies the multi-line text field of a form by extending EditTextAdapterDelegate for its
 * construction. It overrides both the matching and the view holder creation. A field is claimed
 * only by the validator's multi-line check, and formly_multi_line_text_input is inflated.
 * MultiLineTextViewHolder extends InputViewHolder directly rather than EditTextViewHolder. It
 * finds its views through the inherited itemView instead of a stored view field.
 */
package co.tallato.formly.adapterdelegates

import android.text.InputFilter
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
 * The parent keeps textChanges and the validator private, so this class keeps its own references
 * to the same objects passed to the parent.
 */
class MultiLineTextInputAdapterDelegate(
    private var helper: ConfHelper,
    private val textChanges: PublishSubject<Pair<Formly, String>>,
    private val formlyDelegatesValidator: FormlyDelegatesValidator
) : EditTextAdapterDelegate(helper, textChanges, formlyDelegatesValidator) {

    /**
     * Replaces the parent's edit-text check; only the multi-line check decides here.
     */
    override fun isFormlyForType(formly: Formly?, position: Int, items: MutableList<Formly>): Boolean {
        return formlyDelegatesValidator.multiLineTextAdapter(formly)
    }

    /**
     * helper is the same ConfHelper passed to the parent constructor.
     */
    override fun onCreateFormlyViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): FormlyViewHolder {
        return MultiLineTextViewHolder(
                layoutInflater.inflate(
                        R.layout.formly_multi_line_text_input,
                        parent, false
                ), textChanges, helper
        )
    }

    class MultiLineTextViewHolder(
        itemView: View,
        textChanges: PublishSubject<Pair<Formly, String>>,
        confHelper: ConfHelper
    ) : InputViewHolder(
            itemView,
            textChanges,
            confHelper
    ) {
        /**
         * Multi-line inputs show no equality error.
         */
        override fun equalityError() {
            // No-op for multi-line text inputs.
        }

        override fun editText(): EditText {
            return itemView.findViewById<TextInputEditText>(id.messageEditText)
        }

        /**
         * Replaces every filter on the message input, including any the layout set, with the given
         * array.
         */
        fun restrictEmojiInput(emojiFilter: Array<InputFilter>?) {
            itemView.findViewById<TextInputEditText>(id.messageEditText).filters = emojiFilter
        }

        /**
         * Returns are non-null, so a layout without these ids fails when the view is cast.
         */
        override fun textInputLayout(): TextInputLayout {
            return itemView.findViewById(id.messageTextInputLayout)
        }

        override fun textView(): TextView? {
            return itemView.findViewById(id.messageTextView)
        }
    }
}
