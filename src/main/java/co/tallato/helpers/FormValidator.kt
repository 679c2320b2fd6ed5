/*
 * Checks one text field against the required, max-length, min-length and regex rules in a Formly
 * field's templateOptions. As a TextWatcher it only records the latest text. isValid combines the
 * four checks into a boolean, and validate also shows their messages on the TextInputLayout. When
 * no text has been recorded, validate reads it from the layout's EditText, while isValid uses
 * whatever was last recorded.
 */
package co.tallato.helpers

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher

import co.tallato.domain.model.authentication.Formly

import com.google.android.material.textfield.TextInputLayout

import java.util.regex.Pattern

import org.octa.tallato.R

class FormValidator(private val formly: Formly, private val textInputLayout: TextInputLayout) : TextWatcher {
    private val required: Boolean? = formly.templateOptions.required
    private val maxLength: Int? = formly.templateOptions.maxLength
    private val minLength: Int? = formly.templateOptions.minLength
    private val pattern: String? = formly.templateOptions.pattern
    /**
     * Null until the first afterTextChanged.
     */
    private var currentText: String? = null

    private fun isGreaterThanMaxLength(): Boolean {
        // False when there is no maximum or no recorded text.
        return maxLength?.let { length -> currentText?.let { text -> text.length > length } } ?: false
    }

    private fun isLessThanMinLength(): Boolean {
        // When a minimum is set, null or empty text counts as too short even for an optional
        // field; with min 3, both "ab" and "" fail. Without a minimum it is false.
        return minLength?.let { length -> currentText?.let { text -> text.isEmpty() || text.length < length }
                ?: true }
                ?: false
    }

    private fun isRequiredEmpty(): Boolean {
        // A null required flag is treated as not required.
        return required != null && required && TextUtils.isEmpty(currentText)
    }

    private fun isTextValid(): Boolean {
        // Passes when there is no pattern, when the text is empty and the field is not required,
        // or when the non-empty text matches the whole pattern; with "\\d+", "12a" fails.
        return TextUtils.isEmpty(pattern) || TextUtils.isEmpty(currentText) && required != true || !TextUtils.isEmpty(currentText) && Pattern.compile(pattern).matcher(currentText).matches()
    }

    override fun afterTextChanged(s: Editable) {
        currentText = s.toString()
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    fun isValid(): Boolean {
        // All four checks run, and any single failure makes the result false.
        var valid = true
        if (!isTextValid()) {
            valid = false
        }

        if (isRequiredEmpty()) {
            valid = false
        }

        if (isGreaterThanMaxLength()) {
            valid = false
        }

        if (isLessThanMinLength()) {
            valid = false
        }
        return valid
    }

    fun validate() {
        if (TextUtils.isEmpty(currentText)) {
            currentText = textInputLayout.editText?.text.toString()
        }
        // Messages are joined in the order invalid, required, max length, min length.
        val errorString = StringBuilder()
        val context = textInputLayout.context
        if (!isTextValid()) {
            errorString.append(context.getString(R.string.validation_invalid, formly.templateOptions.label))
        }
        if (isRequiredEmpty()) {
            errorString.append(context.getString(R.string.validation_required, formly.templateOptions.label))
        }
        if (isGreaterThanMaxLength()) {
            errorString.append(context.getString(R.string.validation_max_length, maxLength, formly.templateOptions.label))
        }
        if (isLessThanMinLength()) {
            errorString.append(context.getString(R.string.validation_min_length, minLength, formly.templateOptions.label))
        }
        if (!TextUtils.isEmpty(errorString)) {
            // The trim removes leading and trailing whitespace and control characters (anything <=
            // ' ').
            textInputLayout.error = errorString.toString().trim { it <= ' ' }
        } else {
            // Disabling the error hides any earlier message.
            textInputLayout.isErrorEnabled = false
        }
    }

}
