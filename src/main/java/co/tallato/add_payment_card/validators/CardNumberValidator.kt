package co.tallato.add_payment_card.validators

import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import co.tallato.add_payment_card.Helper.CreditCardHelper
import co.tallato.add_payment_card.PaymentCard
import co.tallato.widgets.util.getDigitsOnly

/**
 * Formats a card number while it is typed: spaces go at positions 4 and 11 for 15-digit cards
 * (e.g. "1234 567890 12345") and at 4, 9 and 14 for 14- and 16-digit cards (e.g. "1234 5678 9012
 * 3456").
 */
class CardNumberValidator : TextValidator() {
    private var cursorAfterSpace = 0
    private var digitsText = ""

    override fun afterTextChanged(s: Editable?) {
        if (s == null || s.isEmpty()) {
            return
        }
        digitsText = s.toString().getDigitsOnly()
        val card = PaymentCard.fromPaymentCardNumber(digitsText)
        // When filter saw a deletion that removed only a separator space, also delete the
        // character before it so backspace is not absorbed by the space; the flag is cleared so
        // this happens once.
        val cursorLocation = cursorAfterSpace
        if (cursorLocation > 1) {
            val start = cursorLocation - 1
            cursorAfterSpace = 0
            if (start < cursorLocation) s.delete(start, cursorLocation)
        }

        var i = 0
        while (i < s.length) {
            val c = s[i]
            // Positions count characters in the formatted text, including spaces already inserted,
            // so they differ from digit indexes.
            if (card.numberLength == 15 && (i == 4 || i == 11) || (card.numberLength == 16 || card.numberLength == 14) && (i == 4 || i == 9 || i == 14)) {
                if (c != ' ') s.insert(i, " ")
            } else {
                if (c == ' ') {
                    s.delete(i, i + 1)
                    // Step back so the character that shifted into index i is checked next.
                    i--
                }
            }
            i++
        }
    }

    override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
    ): CharSequence? {
        val resultingTxt: String = SpannableStringBuilder(dest)
                .replace(dstart, dend, source, start, end).toString()
        val digits: String = resultingTxt.getDigitsOnly()

        val desiredDigitsOnlyCount = PaymentCard.fromPaymentCardNumber(digits).numberLength

        // If we dont have a max allowed digits for this CC, lets just keep
        // the filter and exit right away, but this should never happen.
        if (desiredDigitsOnlyCount == -1) return source

        // Let's avoid adding more digits if we have reached the limit.
        if (digits.length > desiredDigitsOnlyCount) return ""
        val formatted = SpannableStringBuilder(source)
        val positions =
                if (desiredDigitsOnlyCount == 15) separatorPositions15 else separatorPositions
        // Nonzero when the edit replaces or deletes a selected range.
        val replacedLength = dend - dstart
        var insertedEnd = end
        // Loop each of the positions, and add a space if needed
        for (spot in positions) {
            // A pure deletion landing on a separator space is remembered for afterTextChanged.
            if (source.isEmpty() && dstart == spot && dest[dstart] == ' ') {
                cursorAfterSpace = spot
            }
            // If we are inserting/deleting anywhere before the current spot (minus already added spaces)...
            // I know, it hurts my brain a little too.
            val cursorBeforeCurrentPos = dstart - replacedLength <= spot
            val cursorAfterOrWithinCurrentPos = dstart + insertedEnd - replacedLength >= spot
            if (cursorBeforeCurrentPos && cursorAfterOrWithinCurrentPos) {
                // Lets get the location of the current sport
                val finalSpot = spot - dstart
                // Now we will add the required space.
                if (finalSpot == end || (finalSpot in 0 until end && formatted[finalSpot] != ' ')) {
                    formatted.insert(finalSpot, " ")
                    // Later positions must account for the space just added.
                    insertedEnd += 1
                }
            }
        }
        return formatted
    }

    override fun isTextValid(): Boolean {
        return hasFullLengthText() && CreditCardHelper.passesLuhnChecksum(digitsText)
    }

    override fun isValid(): Boolean {
        return hasFullLengthText() && isTextValid()
    }

    /**
     * Full length means the digit count equals the length expected for the card type detected from
     * the leading digits.
     */
    override fun hasFullLengthText(): Boolean {
        if (digitsText.isEmpty()) {
            return false

        }
        val card = PaymentCard.fromPaymentCardNumber(digitsText)
        return digitsText.length == card.numberLength
    }

    companion object {
        private val separatorPositions15 = arrayOf(4, 11)
        private val separatorPositions = arrayOf(4, 9, 14)
    }
}
