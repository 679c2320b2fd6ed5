package co.tallato.add_payment_card.validators

import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import co.tallato.add_payment_card.Helper.CreditCardHelper
import co.tallato.widgets.util.getDigitsOnly
import java.util.Calendar

/**
 * The card's expiry as it is typed, "MM/YY": the slash goes in after the month, and four digits at
 * most are taken. Valid when it names a month that has not yet ended.
 */
class CardExpirationValidator : TextValidator() {

    private var textValue = ""

    override fun afterTextChanged(s: Editable?) {
        textValue = s?.toString().orEmpty()
    }

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val typed = source.subSequence(start, end)
        val digits = SpannableStringBuilder(dest).replace(dstart, dend, typed).toString().getDigitsOnly()
        return when {
            digits.length > 4 -> ""
            typed.isEmpty() -> null
            // The whole text at once, e.g. "0727"
            dstart == 0 && dend == dest.length -> if (digits.length > 2) digits.substring(0, 2) + "/" + digits.substring(2) else digits
            dstart == 2 && !dest.contains('/') -> "/$typed"
            else -> null
        }
    }

    override fun isTextValid(): Boolean {
        val date = CreditCardHelper.getDate(textValue) ?: return false
        val expiry = Calendar.getInstance().apply { time = date }
        val now = Calendar.getInstance()
        return expiry.get(Calendar.YEAR) * 12 + expiry.get(Calendar.MONTH) >= now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH)
    }

    override fun isValid() = hasFullLengthText() && isTextValid()

    override fun hasFullLengthText() = textValue.getDigitsOnly().length == 4
}
