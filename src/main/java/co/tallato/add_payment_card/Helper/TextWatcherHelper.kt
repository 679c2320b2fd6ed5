package co.tallato.add_payment_card.Helper

import android.text.Editable
import android.text.TextWatcher

/**
 * A TextWatcher that does nothing; a listener overrides only what it needs.
 */
open class TextWatcherHelper : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {}
}
