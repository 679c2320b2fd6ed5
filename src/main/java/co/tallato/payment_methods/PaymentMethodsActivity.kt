package co.tallato.payment_methods

import android.os.Bundle

import co.tallato.base.MasterActivity
import co.tallato.widgets.util.replaceFragment

import org.octa.tallato.R

/**
 * The rider's payment methods (PaymentsFragment), which also picks one for the screen that opened
 * it: the choice comes back as the result (request 103, extra "selected_card").
 */
class PaymentMethodsActivity : MasterActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(confHelper.getSettingsMenuScreenTitleFromTheConfig(true, true, "payment_methods"))
        if (savedInstanceState == null) {
            replaceFragment(PaymentsFragment(), R.id.container)
        }
    }

    override fun useHamburgerMenu(): Boolean = false

    override fun getLayoutRes(): Int = R.layout.activity_payment_methods
}
