/*
 * Checks the add-card form's validators by joining each one to a real EditText, both as its input
 * filter and as its text watcher, the same way the form does. Text is mostly typed one character
 * at a time, so the filter can refuse single keystrokes and the watcher can reformat after each
 * one. Card numbers are checked for brand grouping, a length cap and the checksum. PaymentCard and
 * CreditCardHelper are called directly for brand lookup, the Luhn check and expiry parsing. The
 * zip and empty-text validators are checked for what their filters drop and which texts count as
 * valid.
 */
package co.tallato.add_payment_card

import android.text.InputFilter
import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import co.tallato.add_payment_card.Helper.CreditCardHelper
import co.tallato.add_payment_card.validators.CardNumberValidator
import co.tallato.add_payment_card.validators.EmptyValidator
import co.tallato.add_payment_card.validators.TextValidator
import co.tallato.add_payment_card.validators.ZipCodeValidator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CardFormValidatorsTest {

    /** An EditText joined to the validator the way the add-card form joins them. */
    private fun field(validator: TextValidator) = EditText(RuntimeEnvironment.getApplication()).apply {
        // Replaces the field's filter array, so the validator is the only filter applied.
        filters = arrayOf<InputFilter>(validator)
        addTextChangedListener(validator)
    }

    /**
     * Appending one character per call sends each keystroke through the filter and the watcher
     * separately, as typing does. setText, used in the last test, hands over the whole text at
     * once.
     */
    private fun EditText.type(text: String) = text.forEach { append(it.toString()) }

    @Test
    fun cardNumberIsFormattedForItsBrandAndChecked() {
        val visa = CardNumberValidator()
        // Sixteen Visa digits are grouped 4-4-4-4 as they are typed.
        field(visa).apply { type("4111111111111111") }.also { assertEquals("4111 1111 1111 1111", it.text.toString()) }
        assertTrue(visa.isValid())

        val amex = CardNumberValidator()
        // Fifteen American Express digits are grouped 4-6-5.
        field(amex).apply { type("378282246310005") }.also { assertEquals("3782 822463 10005", it.text.toString()) }
        assertTrue(amex.isValid())

        // typing past the brand's length is refused
        val full = field(CardNumberValidator()).apply { type("41111111111111119") }
        // The seventeenth digit is refused, and the sixteen-digit grouping stays as it was.
        assertEquals("4111 1111 1111 1111", full.text.toString())
    }

    @Test
    fun cardNumberFailsOnChecksumOrShortNumber() {
        val wrongDigit = CardNumberValidator()
        field(wrongDigit).type("4111111111111112")
        // This is full length with only the last digit changed. hasFullLengthText holds, but
        // isValid also needs the checksum and fails.
        assertTrue(wrongDigit.hasFullLengthText())
        assertFalse(wrongDigit.isValid())

        val short = CardNumberValidator()
        // Twelve digits are short of Visa's sixteen, so both checks fail.
        field(short).type("411111111111")
        assertFalse(short.hasFullLengthText())
        assertFalse(short.isValid())
    }

    @Test
    fun brandComesFromTheLeadingDigits() {
        assertEquals(PaymentCard.VISA, PaymentCard.fromPaymentCardNumber("4"))
        assertEquals(PaymentCard.AMERICAN_EXPRESS, PaymentCard.fromPaymentCardNumber("37"))
        // The lookup is given text containing a space, as the formatted field holds it, and still
        // finds the brand.
        assertEquals(PaymentCard.MASTERCARD, PaymentCard.fromPaymentCardNumber("2221 00"))
        assertEquals(PaymentCard.DISCOVER, PaymentCard.fromPaymentCardNumber("6011"))
        assertEquals(PaymentCard.DINERS_CLUB, PaymentCard.fromPaymentCardNumber("305"))
        // An unknown leading digit and empty text both fall back to DEFAULT rather than null.
        assertEquals(PaymentCard.DEFAULT, PaymentCard.fromPaymentCardNumber("9"))
        assertEquals(PaymentCard.DEFAULT, PaymentCard.fromPaymentCardNumber(""))
    }

    @Test
    fun luhnChecksumAndExpiryDate() {
        // Changing only the final digit of a passing number makes it fail.
        assertTrue(CreditCardHelper.passesLuhnChecksum("79927398713"))
        assertFalse(CreditCardHelper.passesLuhnChecksum("79927398710"))
        // The same passing digits fail once spaces are in them, so formatted text must be stripped
        // before the check.
        assertFalse(CreditCardHelper.passesLuhnChecksum("7992 7398 713"))

        // Both two-digit and four-digit years parse.
        assertNotNull(CreditCardHelper.getDate("12/25"))
        assertNotNull(CreditCardHelper.getDate("12/2025"))
        // Month 13 gives null, as does "1/2" with one-digit parts.
        assertNull(CreditCardHelper.getDate("13/25"))
        assertNull(CreditCardHelper.getDate("1/2"))
    }

    @Test
    fun zipCodeTakesLettersDigitsSpacesAndHyphensWithinItsLengths() {
        // By the assertions below, 4 characters are too short, 8 pass, and the 11 the field ends
        // up holding fail.
        val zip = ZipCodeValidator(10, 5)
        val input = field(zip)
        // The filter drops '@' and keeps the digits, leaving "1234", which is still too short.
        input.type("1234@")
        assertEquals("1234", input.text.toString())
        assertFalse(zip.isValid())

        input.type("5-67")
        assertEquals("12345-67", input.text.toString())
        assertTrue(zip.isValid())

        // The filter lets the eleventh character in; only the length check refuses it.
        input.type("890")
        assertEquals("12345-67890", input.text.toString())
        assertFalse(zip.isTextValid())
    }

    @Test
    fun emptyValidatorNeedsNonBlankTextWithoutEmoji() {
        val name = EmptyValidator()
        val input = field(name)
        // Text made only of spaces counts as empty.
        input.setText("   ")
        assertFalse(name.isValid())

        // The text with the emoji (a surrogate pair) is refused as a whole, so the field ends up
        // empty rather than holding "Ann ".
        input.setText("Ann \uD83D\uDE00")
        assertEquals("", input.text.toString())
        input.setText("Ann")
        assertTrue(name.isValid())
    }
}
