/*
 * Hosts SelectAgencyFragment in R.id.container under the agency-selection title. A boolean intent
 * extra decides both whether the hamburger menu is used and whether Back shows an exit dialog
 * instead of closing the screen.
 */
package co.tallato.select_agency

import android.os.Bundle
import co.tallato.base.MasterActivity
import co.tallato.widgets.util.replaceFragment
import org.octa.tallato.R

class SelectAgencyActivity : MasterActivity() {

    private var showHamburgerMenu: Boolean = false

    override fun onBackPressed() {
        if (showHamburgerMenu) {
            showExitDialog()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate so useHamburgerMenu() returns the right value from the start;
        // it is false when the extra is missing.
        showHamburgerMenu =
            intent.getBooleanExtra("INTENT_KEY_EXTRA_SHOW_HAMBURGER_MENU", false)
        super.onCreate(savedInstanceState)
        setToolbarTitle(getString(R.string.select_agency_select_agency))
        replaceFragment(this, SelectAgencyFragment(),R.id.container)
    }

    override fun useHamburgerMenu(): Boolean = showHamburgerMenu

    override fun getLayoutRes(): Int = R.layout.activity_select_agency

}
