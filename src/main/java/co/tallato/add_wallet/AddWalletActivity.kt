package co.tallato.add_wallet

import android.os.Bundle
import co.tallato.base.MasterActivity
import org.octa.tallato.R

/**
 * Activity for adding a new wallet.
 *
 * It extends the [MasterActivity] class to provide common functionalities
 * like toolbar setup and navigation.
 */
class AddWalletActivity : MasterActivity() {

    /**
     * Called when the activity is first created.
     *
     * Sets up the toolbar title and the checked item in the navigation view.
     *
     * @param savedInstanceState If the activity is being re-initialized after previously being shut down then this Bundle contains the data it most recently supplied in [onSaveInstanceState]. Otherwise it is null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(R.string.screen_title_add_wallet)
        // Keeps the "settings" item checked in the navigation view while this screen is open.
        setNavigationViewCheckedItem("settings")
    }

    /**
     * Returns the layout resource ID for this activity.
     *
     * @return The layout resource ID.
     */
    override fun getLayoutRes() = R.layout.activity_add_wallet

    /**
     * Indicates whether to use the hamburger menu.
     *
     * @return `false` as this activity does not use the hamburger menu.
     */
    override fun useHamburgerMenu(): Boolean {
        // This screen shows no hamburger menu.
        return false
    }
}
