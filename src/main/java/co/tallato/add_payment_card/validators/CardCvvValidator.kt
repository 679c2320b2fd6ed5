/*
 * Keeps the last text from afterTextChanged and checks it against requiredLength, while filter
 * blocks any edit that would push the text past that length.
 */
package co.tallato.add_payment_card.validators

import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned

/**
 * The card's security code: as many digits as the card's brand asks for ([setRequiredLength]),
 * and no more are taken.
 */
class CardCvvValidator(private var requiredLength: Int) : TextValidator() {

    private var textValue = ""

    fun setRequiredLength(requiredLength: Int) {
        this.requiredLength = requiredLength
    }

    override fun afterTextChanged(s: Editable?) {
        textValue = s?.toString().orEmpty()
    }

    /**
     * Example: the length is 3 and the text is "12"; pasting "34" would give "1234", so returning
     * "" drops the whole paste, while null keeps an edit as it is.
     */
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? =
        if (SpannableStringBuilder(dest).replace(dstart, dend, source, start, end).length > requiredLength) "" else null

    override fun isTextValid() = textValue.length == requiredLength && textValue.all { it.isDigit() }

    override fun isValid() = hasFullLengthText() && isTextValid()

    override fun hasFullLengthText() = textValue.length == requiredLength
}
