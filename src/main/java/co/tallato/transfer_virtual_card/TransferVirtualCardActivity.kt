package co.tallato.transfer_virtual_card

import android.os.Bundle

import co.tallato.base.MasterActivity
import co.tallato.widgets.util.replaceFragment

import org.octa.tallato.R

/**
 * Moves one of the user's virtual cards to this device; started for a result (RESULT_OK after a
 * transfer). Its screen goes in R.id.container.
 */
class TransferVirtualCardActivity : MasterActivity() {

    override fun getLayoutRes(): Int = R.layout.activity_transfer_virtual_card

    override fun useHamburgerMenu(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(R.string.transfer_existing_virtual_card)
        replaceFragment(this, TransferVirtualCardFragment(), R.id.container)
    }

    /** An open card list closes first. */
    override fun onBackPressed() {
        val screen = supportFragmentManager.findFragmentById(R.id.container) as? TransferVirtualCardFragment
        if (screen?.canGoBack() != false) super.onBackPressed()
    }
}
