/*
 * Checks that a text field is not blank. afterTextChanged stores the trimmed text, and all three
 * validity checks come down to that stored text being non-empty. The input filter blocks surrogate
 * and other-symbol characters, such as emoji.
 */
package co.tallato.add_payment_card.validators

import android.text.Editable
import android.text.Spanned

open class EmptyValidator : TextValidator() {

    var textValue = ""
        private set


    override fun afterTextChanged(s: Editable?) {
        textValue = s.toString().trim()
    }

    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
        // Reject surrogate and other symbol characters such as emoji
        for (i in start until end) {
            val type = source?.let { Character.getType(it[i]) }
            if (type == Character.SURROGATE.toInt() || type == Character.OTHER_SYMBOL.toInt()) {
                return ""
            }
        }
        return null
    }

    override fun hasFullLengthText() = isTextValid()

    override fun isTextValid() = textValue.isNotEmpty()

    override fun isValid() = hasFullLengthText() && isTextValid()
}
