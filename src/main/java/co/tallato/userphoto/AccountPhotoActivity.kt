/*
 * Hosts the account photo screen without a hamburger menu, marks the settings navigation item as
 * checked and shows AccountPhotoFragment in the fragment container.
 */
package co.tallato.userphoto

import android.os.Bundle
import co.tallato.base.MasterActivity
import co.tallato.widgets.util.replaceFragment
import org.octa.tallato.R

class AccountPhotoActivity : MasterActivity() {

    override fun getLayoutRes() = R.layout.activity_user_photo

    override fun useHamburgerMenu() = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setNavigationViewCheckedItem("settings")
        replaceFragment(AccountPhotoFragment(), R.id.fragment)
    }
}
