package co.tallato.manage

import android.os.Bundle

import co.tallato.base.MasterActivity
import co.tallato.widgets.util.replaceFragment

import org.octa.tallato.R

/**
 * The rider's cards and what can be done with each (the drawer's "manage_cards"). Opened after a
 * card changed elsewhere with "fareMediumIdToFocus", the card to show first.
 */
class ManageCardsActivity : MasterActivity() {

    override fun getLayoutRes(): Int = R.layout.activity_manage_cards

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(intent?.extras?.getString("title"))
        setNavigationViewCheckedItem("manage_cards")
        if (savedInstanceState == null) {
            replaceFragment(this, ManageCardsFragment.newInstance(intent?.getStringExtra("fareMediumIdToFocus")), R.id.container)
        }
    }
}
