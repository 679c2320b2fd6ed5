package co.tallato.formly.adapter.viewholder

import android.text.Editable
import android.text.TextWatcher
import android.util.Pair
import android.view.View
import android.widget.EditText
import android.widget.TextView
import co.tallato.domain.model.authentication.Formly
import co.tallato.helpers.ConfHelper
import co.tallato.helpers.FormValidator
import com.google.android.material.textfield.TextInputLayout
import rx.subjects.PublishSubject

/**
 * A text field row: its label from the field's templateOptions, each edit published on
 * [textChanges] with its field, and the templateOptions' rules checked by a FormValidator (errors
 * shown once validation is enabled, then after every edit).
 */
abstract class InputViewHolder(
    view: View,
    private val textChanges: PublishSubject<Pair<Formly, String>>,
    protected val confHelper: ConfHelper
) : ValidatableViewHolder(view) {

    private var formly: Formly? = null
    private var validator: FormValidator? = null
    private var validationEnabled = false

    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            formly?.let { textChanges.onNext(Pair.create(it, s.toString())) }
            if (validationEnabled) validator?.validate()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    /** Shows the error of a field that must equal another one (e.g. a confirmation). */
    abstract fun equalityError()

    abstract fun editText(): EditText?

    abstract fun textInputLayout(): TextInputLayout?

    abstract fun textView(): TextView?

    override fun onBind(formly: Formly?, forms: MutableList<Formly>) {
        this.formly = formly
        textView()?.text = formly?.templateOptions?.label
        val editText = editText() ?: return
        editText.removeTextChangedListener(textWatcher)
        validator?.let { editText.removeTextChangedListener(it) }
        validator = formly?.let { field -> textInputLayout()?.let { FormValidator(field, it) } }
        validator?.let { editText.addTextChangedListener(it) }
        editText.addTextChangedListener(textWatcher)
    }

    fun setMaskedText(text: CharSequence) {
        editText()?.setText(text)
    }

    override fun enableValidation() {
        validationEnabled = true
        validator?.validate()
    }

    override fun isValid(): Boolean = validator?.isValid() ?: true
}
