package co.tallato.add_payment_card.validators

import android.text.InputFilter
import android.text.TextWatcher

/**
 * Base of the card form validators: set both as an EditText's TextWatcher and as its InputFilter,
 * it filters what is typed, follows the text and says whether it is valid.
 */
abstract class TextValidator : TextWatcher, InputFilter {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    abstract fun isTextValid(): Boolean

    abstract fun isValid(): Boolean

    abstract fun hasFullLengthText(): Boolean
}
