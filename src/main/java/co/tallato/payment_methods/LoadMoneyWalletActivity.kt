/*
 * Shows a two-tab screen for adding money to a wallet: a payment tab titled for reloading and an
 * autoload tab for the same wallet. onCreate takes the wallet from the launching intent and adds
 * title and reload extras before the base activity is created. Activity results are passed on to
 * the payment tab.
 */
package co.tallato.payment_methods

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import co.tallato.autoload.AutoloadFragment
import co.tallato.base.TabsActivity
import co.tallato.sdk.model.payment_methods.Wallet
import co.tallato.shopping_cart.AcceptPaymentFragment

import org.octa.tallato.R

class LoadMoneyWalletActivity : TabsActivity() {
    private var wallet: Wallet? = null

    override fun getFragmentsForTabs(): List<Fragment> {
        val fragments = mutableListOf<Fragment>()
        val fragment = AcceptPaymentFragment.newInstance()
        val bundle = Bundle()
        // The title reaches the fragment through its arguments bundle under the "title" key.
        bundle.putString("title", getString(R.string.shopping_cart_reload))
        fragment.arguments = bundle

        fragments.add(fragment)
        fragments.add(AutoloadFragment.newInstance(null, wallet, getString(R.string.autoload_title)))

        return fragments
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only AcceptPaymentFragment instances get the result; other attached fragments, such as
        // the autoload tab, do not.
        for (fragment in supportFragmentManager.fragments) {
            if (fragment is AcceptPaymentFragment) {
                fragment.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The extras and the wallet field are set before super.onCreate, so they are in place for
        // whatever the base class does during its own creation.
        intent.putExtra("title", getString(R.string.payment_load_wallet))
        wallet = intent.getParcelableExtra("wallet")
        // If the intent had no wallet, both the field and this extra are null.
        intent.putExtra("reloading_wallet", wallet)
        intent.putExtra("reload", true)
        super.onCreate(savedInstanceState)
    }

    override fun useHamburgerMenu(): Boolean {
        return false
    }
}
