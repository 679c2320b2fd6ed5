package co.tallato.addPaymentMethods

import android.os.Bundle

import co.tallato.base.ToolbarActivity
import co.tallato.widgets.util.addFragment

import org.octa.tallato.R

/**
 * The kinds of payment method the rider can add (extra "accepted_payments"); answers 108 once a
 * PayPal account is added and passes a card's 700 on.
 */
class AddPaymentMethodsActivity : ToolbarActivity() {

    override fun getLayoutRes(): Int = R.layout.activity_add_payment_methods

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(getString(R.string.screen_title_add_payment_method))
        if (savedInstanceState == null) {
            addFragment(this, AddPaymentMethodsFragment(), R.id.container)
        }
    }
}
