package co.tallato.authentication

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout
import co.tallato.appnotification.NotificationsActivity
import co.tallato.authentication.account_management.AccountManagementFragment
import co.tallato.authentication.change_password.ChangePasswordFragment
import co.tallato.authentication.manage_pin.ManagePinFragment
import co.tallato.authentication.signin.SignInFragment
import co.tallato.base.MasterActivity
import co.tallato.use_tickets.BackHandler
import co.tallato.widgets.util.replaceFragment
import org.octa.tallato.R

/**
 * The sign-in screen's host, in the drawer shell. It shows SignInFragment in R.id.fragment; the
 * account screens (sign up, forgot password) are added over it in the same container. Extras:
 * "origin" (which screen sent the user here), "destination" (a screen to open after signing in)
 * and "deepLinkUrl" (a link to open after signing in). With "screen" (a settings menu key:
 * account_management, change_password or manage_pin) it shows that account screen instead of
 * signing in.
 */
class AuthenticationActivity : MasterActivity() {

    var deepLinkUrl: String? = null
        private set

    private var unreadNotificationsCount = 0

    override fun getLayoutRes(): Int = R.layout.activity_authentication

    /** The drawer only when this is the first screen of the task; else the toolbar goes back. */
    override fun useHamburgerMenu(): Boolean = isTaskRoot

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deepLinkUrl = intent.getStringExtra("deepLinkUrl")
        setToolbarTitle(R.string.sign_in)
        val accountScreen = when (intent.getStringExtra("screen")) {
            "account_management" -> AccountManagementFragment.newInstance()
            "change_password" -> ChangePasswordFragment.newInstance()
            "manage_pin" -> ManagePinFragment.newInstance()
            else -> null
        }
        if (savedInstanceState == null) {
            replaceFragment(accountScreen ?: SignInFragment.newInstance(intent.getStringExtra("origin"), intent.getStringExtra("destination")), R.id.fragment)
        }
        // Back to the sign-in screen: its title and the toolbar's own button come back.
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0 && accountScreen == null) {
                setToolbarTitle(R.string.sign_in)
                enableOrDisableDrawerHack(false)
            }
        }
    }

    /**
     * With [enable], for a screen added over the sign-in screen, the drawer is locked and the
     * toolbar's button goes back to the sign-in screen; without, the screen's own button (drawer
     * or back) comes back.
     */
    fun enableOrDisableDrawerHack(enable: Boolean) {
        if (enable) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            toolbar.navigationIcon = confHelper.upArrowDrawable
            toolbar.setNavigationOnClickListener { onBackPressed() }
        } else if (useHamburgerMenu()) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close).apply {
                drawerArrowDrawable.color = confHelper.headerThemePrimaryTextColor
                syncState()
            }
        }
    }

    fun makeAnnouncementForTitle(title: String) {
        toolbar.announceForAccessibility(title)
    }

    fun onUnreadNotificationsCountChanged(unreadNotificationsCount: Int) {
        this.unreadNotificationsCount = unreadNotificationsCount
        invalidateOptionsMenu()
    }

    /** A screen that handles Back itself (BackHandler answering true) keeps the rider on it. */
    override fun onBackPressed() {
        if ((supportFragmentManager.findFragmentById(R.id.fragment) as? BackHandler)?.onBackPressed() == true) {
            return
        }
        super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (confHelper.isNotificationEnabled()) {
            menuInflater.inflate(R.menu.menu_authentication, menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(R.id.action_notifications)?.title = if (unreadNotificationsCount == 0) {
            getString(R.string.sign_in_notifications)
        } else {
            getString(R.string.sign_in_unread_notifications, unreadNotificationsCount)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_notifications) {
            startActivity(Intent(this, NotificationsActivity::class.java))
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
