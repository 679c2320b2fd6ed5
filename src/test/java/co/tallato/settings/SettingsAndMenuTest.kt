/*
 * Drives the drawer menus of the shipped configuration from a cold start through the splash
 * screen. fromDrawer opens the drawer, taps the entry whose title matches and builds the screen
 * that was started. menuRows collects rows from every dynamic menu list by their shown title, in
 * display order. The tests cover signing out (the Settings rows shrink to three), the More and
 * Maps menus with their submenu and web pages, Contact us refused while offline, and the rating
 * popup's feedback email. Each test builds its own AppBackend and stops it afterwards.
 */
package co.tallato.settings

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import co.tallato.AppBackend
import co.tallato.CustomerMobileApp
import co.tallato.acknowledgements.AcknowledgementsActivity
import co.tallato.authentication.AuthenticationActivity
import co.tallato.base.BaseMvvmFragment
import co.tallato.menu.MenuActivity
import co.tallato.splash.SplashScreenActivity
import co.tallato.use_tickets.UseTicketsActivity
import co.tallato.webview.WebViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.octa.tallato.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The Settings and More / Maps menus of the shipped configuration, from the home screen's drawer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class SettingsAndMenuTest {

    /**
     * Each test gets its own backend, so sessions never carry over.
     */
    private val backend = AppBackend()

    @After
    fun tearDown() = backend.stop()

    /**
     * Drains the main looper without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The session must be set before this, because the splash screen's choice of next screen is
     * what builds home.
     */
    private fun home(): UseTicketsActivity {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        return Robolectric.buildActivity(UseTicketsActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
    }

    /** Taps the drawer's entry with this title and opens the screen it starts. */
    private fun <A : Activity> UseTicketsActivity.fromDrawer(title: String, screen: Class<A>): A {
        // The drawer opens without animation and is idled, so its rows exist before they are
        // searched by title.
        drawer.openDrawer(GravityCompat.START, false)
        idle()
        (0 until navigationList.childCount).map { navigationList.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.navigationItemText).text == title }.performClick()
        return opened(screen)
    }

    private fun <A : Activity> opened(screen: Class<A>): A {
        // Builds the screen from the intent that was actually started for that class, then idles
        // so it can load.
        return Robolectric.buildActivity(screen, AppBackend.started(screen)).setup().get().also { idle() }
    }

    /** The menu's rows (the rows of each group's item list) by the title they show. */
    private fun Activity.menuRows(titleId: Int): Map<String, View> {
        // A LinkedHashMap keeps the rows in display order. A repeated title replaces the row but
        // keeps its first position.
        val rows = LinkedHashMap<String, View>()
        fun walk(view: View) {
            // Only children of the dynamic item lists are taken, and the walk stops there, so
            // headings and other views are skipped.
            if (view is RecyclerView && view.id == R.id.dynamicMenuItemRecyclerView) {
                (0 until view.childCount).map { view.getChildAt(it) }
                    .forEach { rows[it.findViewById<TextView>(titleId).text.toString()] = it }
            } else if (view is ViewGroup) {
                (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
            }
        }
        walk(window.decorView)
        return rows
    }

    /** Whether the screen has heard from the network watch that it is online (it asks before acting). */
    private fun Fragment.isOnline() = BaseMvvmFragment::class.java.getDeclaredField("isOnline").apply { isAccessible = true }.getBoolean(this)

    /**
     * Non-null cast: fails at once if no dialog has been shown, or if it is not an AppCompat one.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun aRiderSignsOutInSettingsAndTheMenuTurnsToSignIn() {
        // The session token is kept to check later that the server dropped it.
        val token = backend.session("kim@example.org")
        val settings = home().fromDrawer("Settings", SettingsActivity::class.java)
        // The fragment checks connectivity before acting, so sign-out is tapped only after it has
        // been told it is online.
        AppBackend.waitFor { settings.supportFragmentManager.findFragmentById(R.id.container)!!.isOnline() }
        // Signed in, the shipped configuration lists eighteen rows in this order.
        assertEquals(listOf("Profile", "Change password", "Manage PIN", "Security questions", "Two-step verification",
            "Biometric sign-in", "Account photo", "Payment methods", "Purchase history", "Auto renewals", "Redeem a voucher",
            "Fare capping", "Notifications", "Notification settings", "Report a safety concern", "Contact us", "Acknowledgments", "Sign out"),
            settings.menuRows(R.id.settingsMenuItemSingleTitle).keys.toList())

        settings.menuRows(R.id.settingsMenuItemSingleTitle).getValue("Sign out").performClick()
        idle()
        // Confirms the sign-out dialog.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The menu rebuilds after the server signs the user out, so each poll advances the clock
        // and rereads the rows.
        AppBackend.waitFor {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            "Sign in" in settings.menuRows(R.id.settingsMenuItemSingleTitle)
        }
        // Signed out, only these three rows remain, the dialog is gone and the server no longer
        // knows the token.
        assertEquals(listOf("Sign in", "Contact us", "Acknowledgments"), settings.menuRows(R.id.settingsMenuItemSingleTitle).keys.toList())
        assertFalse(latestDialog().isShowing)
        assertFalse(backend.server.state().hasSession(token))

        settings.menuRows(R.id.settingsMenuItemSingleTitle).getValue("Acknowledgments").performClick()
        val acknowledgements = opened(AcknowledgementsActivity::class.java)
        assertEquals("Acknowledgments", acknowledgements.supportActionBar!!.title)
        // Acknowledgments load into a fragment; polls until its texts include the app name.
        AppBackend.waitFor { idle(); texts(acknowledgements.findViewById(R.id.fragment)).contains(acknowledgements.getString(R.string.app_name)) }

        settings.menuRows(R.id.settingsMenuItemSingleTitle).getValue("Sign in").performClick()
        // Sign in starts the authentication screen.
        assertEquals(AuthenticationActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
    }

    /**
     * Collects every TextView's text beneath the view, depth-first.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theMoreMenuOpensItsSubmenuAndWebPagesAndOfflineNotTheSupportForm() {
        backend.session("lou@example.org")
        val home = home()
        val more = home.fromDrawer("More", MenuActivity::class.java)
        assertEquals("More", more.supportActionBar!!.title)
        // More shows two rows; About opens another MenuActivity with its own title and rows.
        assertEquals(listOf("Contact us", "About"), more.menuRows(R.id.moreInfoMenuItemSingleTitle).keys.toList())

        more.menuRows(R.id.moreInfoMenuItemSingleTitle).getValue("About").performClick()
        val about = opened(MenuActivity::class.java)
        assertEquals("About", about.supportActionBar!!.title)
        assertEquals(listOf("Acknowledgments", "Terms of use", "Privacy policy"), about.menuRows(R.id.moreInfoMenuItemSingleTitle).keys.toList())

        about.menuRows(R.id.moreInfoMenuItemSingleTitle).getValue("Terms of use").performClick()
        val page = opened(WebViewActivity::class.java)
        assertEquals("Terms of use", page.supportActionBar!!.title)
        // Terms of use opens a WebView screen titled after the row and loading the configured
        // page.
        assertEquals("https://www.example.org/terms", shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        // Maps reuses MenuActivity with a single row.
        val maps = home.fromDrawer("Maps", MenuActivity::class.java)
        assertEquals(listOf("System map"), maps.menuRows(R.id.moreInfoMenuItemSingleTitle).keys.toList())

        val manager = backend.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, a fresh More screen is built from the same intent.
        shadowOf(manager).setActiveNetworkInfo(null)
        val offline = Robolectric.buildActivity(MenuActivity::class.java, more.intent).setup().get().also { idle() }
        offline.menuRows(R.id.moreInfoMenuItemSingleTitle).getValue("Contact us").performClick()
        // Contact us then shows the connection-error message instead of opening the support form.
        assertEquals(offline.getString(R.string.change_password_Popup_con_error_body),
            latestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun theRatingPopupsFeedbackWritesToTheOrganizationsAddress() {
        backend.session("ann@example.org")
        // The rating popup is requested before home is built, so it shows when home starts.
        CustomerMobileApp.setRatingPopUpRequired(true)
        val home = Robolectric.buildActivity(UseTicketsActivity::class.java).setup().get()
        // The negative button leads to feedback: a mailto intent addressed to the organization's
        // feedback address, with a fixed subject prefix and the rider's email in the body.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        val mail = AppBackend.started { it.action == Intent.ACTION_SENDTO }
        assertEquals("mailto:", mail.dataString)
        assertEquals(listOf("feedback@example.org"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT)!!.startsWith("App feedback- "))
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("ann@example.org"))
    }
}
