package co.tallato.shopping_cart

import android.content.Intent
import android.os.Bundle

import co.tallato.base.MasterActivity
import co.tallato.widgets.util.replaceFragment

import org.octa.tallato.R

/**
 * Checkout of the cart (or of the store's "buy now"): an [AcceptPaymentFragment] in
 * R.id.container, which reads this screen's extras (origin, reload, fareMediumId, code and, for a
 * chosen method, selected_card).
 */
class AcceptPaymentActivity : MasterActivity() {

    override fun getLayoutRes(): Int = R.layout.activity_accept_payment

    override fun useHamburgerMenu(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(R.string.screen_title_checkout)
        if (savedInstanceState == null) {
            replaceFragment(this, AcceptPaymentFragment.newInstance(), R.id.container)
        }
    }

    /** The payment methods screen answers this activity; the choice goes on to the checkout. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        for (fragment in supportFragmentManager.fragments) {
            if (fragment is AcceptPaymentFragment) {
                fragment.onActivityResult(requestCode, resultCode, data)
            }
        }
    }
}
