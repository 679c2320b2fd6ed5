/*
 * Hosts NotificationFragment in R.id.container, marks the drawer's notifications item, and passes
 * the caller's origin extra on as the fragment's argument.
 */
package co.tallato.appnotification

import android.os.Bundle

import androidx.core.os.bundleOf

import co.tallato.base.MasterActivity
import co.tallato.widgets.util.replaceFragment

import org.octa.tallato.R

/**
 * The rider's notifications (NotificationFragment). Started with
 * INTENT_KEY_EXTRA_SHOW_HAMBURGER_MENU it shows the drawer's button, otherwise a back arrow.
 */
class NotificationsActivity : MasterActivity() {

    private var showHamburgerMenu: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, which asks useHamburgerMenu.
        showHamburgerMenu = intent.getBooleanExtra("INTENT_KEY_EXTRA_SHOW_HAMBURGER_MENU", false)
        super.onCreate(savedInstanceState)
        setNavigationViewCheckedItem("notifications")
        setToolbarTitle(R.string.screen_title_notification)
        // Skipped when restoring, because the fragment manager brings back the existing fragment
        // with its arguments.
        if (savedInstanceState == null) {
            replaceFragment(NotificationFragment().apply {
                // getStringExtra gives null when no origin was sent, and the fragment then finds
                // null under "origin".
                arguments = bundleOf("origin" to intent.getStringExtra("origin"))
            }, R.id.container)
        }
    }

    override fun useHamburgerMenu(): Boolean = showHamburgerMenu

    override fun getLayoutRes(): Int = R.layout.activity_notifications
}
