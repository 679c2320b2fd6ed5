package co.tallato.transfer_balance

import android.os.Bundle

import co.tallato.base.MasterActivity
import co.tallato.widgets.util.replaceFragment

import org.octa.tallato.R

/**
 * Moves balance between two of the rider's cards; started for a result (RESULT_OK with
 * "fareMediumIdToFocus" after a transfer). Extras: "title", "fare_media" (the source card) and
 * "ForRemoveCard", which the screen reads from this activity's intent.
 */
class TransferBalanceActivity : MasterActivity() {

    override fun getLayoutRes(): Int = R.layout.activity_transfer_balance

    override fun useHamburgerMenu(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(intent?.extras?.getString("title"))
        replaceFragment(this, TransferBalanceFragment(), R.id.container)
    }

    /** An open card list closes first. */
    override fun onBackPressed() {
        val screen = supportFragmentManager.findFragmentById(R.id.container) as? TransferBalanceFragment
        if (screen?.canGoBack() != false) super.onBackPressed()
    }
}
