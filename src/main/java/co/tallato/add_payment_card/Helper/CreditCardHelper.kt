/*
 * Stateless helpers for card input: parsing an expiry string into a Date and running the Luhn
 * check on a card number.
 */
package co.tallato.add_payment_card.Helper

import co.tallato.widgets.util.getDigitsOnly
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class CreditCardHelper {

    companion object {

        fun getDate(dateString: String): Date? {
            val digitsOnly = dateString.getDigitsOnly()
            // Only 4-digit (MMyy) or 6-digit (MMyyyy) input gets a format; any other length
            // returns null.
            val simpleDateFormat = getDateFormat(digitsOnly.length)
            var date: Date? = null
            if (simpleDateFormat != null) {
                try {
                    // Strict parsing rejects out-of-range fields such as month 13; the
                    // ParseException is swallowed, which leaves null.
                    simpleDateFormat.isLenient = false
                    date = simpleDateFormat.parse(digitsOnly)
                } catch (e: ParseException) {
                }
            }
            return date
        }

        fun getDateFormat(length: Int): SimpleDateFormat? {
            if (length == 4) return SimpleDateFormat("MMyy")
            if (length == 6) return SimpleDateFormat("MMyyyy")
            return null
        }

        fun passesLuhnChecksum(number: String): Boolean {
            // Row 1 holds each digit doubled, minus 9 when above 9. flip alternates rows starting
            // from the rightmost digit, so "18" scores 8 + 2 = 10 and passes. Empty input sums to
            // 0 and passes, and any non-digit fails at once.
            val luhnMap = arrayOf(intArrayOf(0, 1, 2, 3, 4, 5, 6, 7, 8, 9), intArrayOf(0, 2, 4, 6, 8, 1, 3, 5, 7, 9))
            var sum = 0
            var flip = 0
            for (char in number.reversed()) {
                if (!char.isDigit()) return false
                sum += luhnMap[flip++ and 0x1][char - '0']
            }
            return sum % 10 == 0
        }
    }
}
