package co.tallato.base

import android.app.Activity
import android.nfc.NfcAdapter
import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.annotation.StringRes
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import butterknife.BindView
import butterknife.ButterKnife

import co.tallato.CustomerMobileApp
import co.tallato.helpers.ConfHelper
import co.tallato.sdk.TallatoSDK
import co.tallato.widgets.LinearRecyclerView
import co.tallato.widgets.dynamicmenu.MenuClickManager

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.navigation.NavigationView

import javax.inject.Inject

import org.octa.tallato.R

/**
 * Base of the screens with a navigation drawer. The drawer lists the configured navigation menu
 * (the signed-in or the signed-out groups); a screen highlights its own entry with
 * [setNavigationViewCheckedItem]. Screens that are not top level show a back arrow instead of the
 * drawer button ([useHamburgerMenu]). Every layout must hold the views bound below.
 */
abstract class MasterActivity : AppCompatActivity(), MenuClickManager {

    @Inject
    lateinit var confHelper: ConfHelper

    @BindView(R.id.nav_view)
    lateinit var navigationView: NavigationView

    @BindView(R.id.toolbar)
    lateinit var toolbar: Toolbar

    @BindView(R.id.drawer_layout)
    lateinit var drawer: DrawerLayout

    @BindView(R.id.iv_nav_branding)
    lateinit var ivNavBranding: ImageView

    @BindView(R.id.ll_nav_header)
    lateinit var llNavHeader: LinearLayout

    @BindView(R.id.navigation_recycler_view)
    lateinit var navigationList: LinearRecyclerView

    @BindView(R.id.coordinatorLayout)
    lateinit var coordinatorLayout: CoordinatorLayout

    private lateinit var navigationMenuAdapter: NavigationMenuAdapter

    private var nfcReaderModeEnabled = false

    protected abstract fun getLayoutRes(): Int

    open fun useHamburgerMenu(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CustomerMobileApp.component.inject(this)
        setContentView(getLayoutRes())
        ButterKnife.bind(this)
        setSupportActionBar(toolbar)
        intent.getStringExtra("title")?.let { setToolbarTitle(it) }
        toolbar.setBackgroundColor(confHelper.headerThemeBackgroundColor)
        toolbar.setTitleTextColor(confHelper.headerThemePrimaryTextColor)
        coordinatorLayout.setStatusBarBackgroundColor(confHelper.statusBarColor)
        if (useHamburgerMenu()) {
            val toggle = ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
            toggle.drawerArrowDrawable.color = confHelper.headerThemePrimaryTextColor
            drawer.addDrawerListener(toggle)
            toggle.syncState()
        } else {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeAsUpIndicator(confHelper.upArrowDrawable)
        }
        val navigationMenu = confHelper.conf.clients.customerMobile.navigationMenu
        val menuGroups = if (TallatoSDK.isLoggedIn()) navigationMenu.signedInMenuGroups else navigationMenu.signedOutMenuGroups
        navigationMenuAdapter = NavigationMenuAdapter(confHelper, this, menuGroups.orEmpty().flatMap { it.items }.toMutableList(), this, null)
        navigationList.adapter = navigationMenuAdapter
    }

    override fun onResume() {
        super.onResume()
        if (nfcReaderModeEnabled) {
            // Tags are read by this screen and dropped, so a card held to the phone opens nothing else.
            NfcAdapter.getDefaultAdapter(this)?.enableReaderMode(this, {}, NFC_READER_FLAGS, null)
        }
    }

    override fun onPause() {
        super.onPause()
        if (nfcReaderModeEnabled) {
            NfcAdapter.getDefaultAdapter(this)?.disableReaderMode(this)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Highlights the drawer entry whose action screen (or link) is [screen].
     */
    fun setNavigationViewCheckedItem(screen: String) {
        navigationMenuAdapter.selectionItem = screen
    }

    fun setToolbarTitle(title: String?) {
        supportActionBar?.title = title ?: ""
    }

    fun setToolbarTitle(@StringRes title: Int) {
        setToolbarTitle(getString(title))
    }

    /**
     * Keeps NFC in reader mode while this screen is in front (from its next resume on).
     */
    fun enableNFCReaderMode() {
        nfcReaderModeEnabled = true
    }

    /**
     * Asks whether to leave the app; leaving closes all of the app's screens.
     */
    fun showExitDialog() {
        MaterialDialog.Builder(this)
            .title(R.string.exit_app_title)
            .content(R.string.exit_app_message)
            .positiveText(R.string.exit)
            .negativeText(R.string.popup_cancel)
            .positiveColor(confHelper.dataThemeAccentColor)
            .negativeColor(confHelper.dataThemeAccentColor)
            .onPositive { _, _ -> finishAffinity() }
            .show()
    }

    // The drawer's menu clicks: the drawer closes and the menu opens the item's screen.

    override fun onMenuItemClicked(item: co.tallato.sdk.model.menu.MenuItem): Boolean {
        drawer.closeDrawer(GravityCompat.START)
        return false
    }

    override fun onLogInInitiated() {}

    override fun onLogOutInitiated() {}

    override fun onWebViewItemRequiresConnection(): Boolean = false

    override fun onActionSheetClicked(actionSheetType: String?) {}

    override fun shouldUseTaskStack(): Boolean = true

    override fun getAttachedActivity(): Activity = this

    companion object {
        private const val NFC_READER_FLAGS = NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B or
            NfcAdapter.FLAG_READER_NFC_F or NfcAdapter.FLAG_READER_NFC_V or NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK
    }
}
