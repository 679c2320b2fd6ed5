/*
 * Refuses any edit that would leave the field holding a number outside the range set by minValue
 * and maxValue, which may be given in either order.
 */
package co.tallato.shopping_cart

import android.text.InputFilter
import android.text.Spanned

class AmountValidator
    (private val minValue: Int, private val maxValue: Int) : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence {
        try {
            // Digits of the text as it would read after the new input is applied
            val input = (dest.toString().substring(0, dstart) + source.subSequence(start, end).toString() +
                    dest.toString().substring(dend)).replace("[$,.]", "").replace("[^\\d]".toRegex(), "").toInt()
            // With bounds 1 and 50, typing 9 after 12 gives 129, so the empty string is returned
            // and the keystroke is dropped.
            return if (isInRange(minValue, maxValue, input)) source else ""
        } catch (nfe: NumberFormatException) {
            return ""
        }
    }

    private fun isInRange(b1: Int, b2: Int, input: Int): Boolean {
        return if (b2 > b1)
            input in b1..b2
        else
            input in b2..b1
    }
}
