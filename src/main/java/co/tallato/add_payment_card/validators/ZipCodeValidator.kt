/*
 * Adds length bounds to the non-empty check. Its filter drops any insertion that holds a character
 * other than a letter, digit, space or hyphen.
 */
package co.tallato.add_payment_card.validators

import android.text.Spanned

class ZipCodeValidator(private val maxLength: Int, private val minLength: Int) : EmptyValidator() {

    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
        for (i in end - 1 downTo start) {
            val c = source?.get(i)
            if (c != null && (!Character.isLetterOrDigit(c) && !Character.isSpaceChar(c)) && c.toString() != "-") {
                return ""
            }
        }
        return null
    }

    override fun isTextValid(): Boolean {
        // Bounds apply to the trimmed text, so inner spaces and hyphens count toward the length.
        // With minLength 5, "1-23" fails.
        return super.isTextValid() && textValue.length <= maxLength && textValue.length >= minLength
    }
}
