/*
 * Follows links the way the system would. It asks the package manager to confirm that
 * DeeplinkActivity is the only activity the link resolves to, launches it, and reads the intent it
 * starts. The router must finish and pass the original link on as the deepLinkUrl extra. The
 * credit tests then open UseTicketsActivity with that intent and watch its dialog and its
 * Available tab. They poll with waitFor and idle the main looper between checks, while the server
 * state is seeded and read back.
 */
package co.tallato.deeplink

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import co.tallato.AppBackend
import co.tallato.authentication.AuthenticationActivity
import co.tallato.buy_tickets.BuyTicketsActivity
import co.tallato.rewards.RewardsActivity
import co.tallato.settings.SettingsActivity
import co.tallato.use_tickets.UseTicketsActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.octa.tallato.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Deep links: the manifest takes a link to DeeplinkActivity, which opens the screen its path names
 * with the link; a credit link credits its product to the rider and the Available tab says so.
 */
@RunWith(RobolectricTestRunner::class)
class DeeplinkTest {

    private val backend = AppBackend()

    @After
    fun tearDown() = backend.stop()

    /**
     * Advances the paused main looper by 50 ms so posted work runs. Tests call it inside waitFor
     * so that each poll makes progress.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** Opens the link as the system would, and returns what DeeplinkActivity starts. */
    private fun follow(link: String, byFilter: Boolean = true): Intent {
        val view = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        // Skipped for links the manifest does not take; those are sent straight to
        // DeeplinkActivity by class name.
        if (byFilter) {
            assertEquals(listOf(DeeplinkActivity::class.java.name),
                backend.app.packageManager.queryIntentActivities(view, 0).map { it.activityInfo.name })
        }
        // setClass targets the router directly, and setup() brings it through create, start and
        // resume.
        val router = Robolectric.buildActivity(DeeplinkActivity::class.java, view.setClass(backend.app, DeeplinkActivity::class.java))
            .setup().get()
        idle()
        // The router only forwards, so it must be finishing once the looper has idled.
        assertTrue(router.isFinishing)
        return shadowOf(router).nextStartedActivity.also { assertEquals(link, it.getStringExtra("deepLinkUrl")) }
    }

    private fun Intent.opens() = component!!.className

    /**
     * FragmentPagerAdapter tags its pages as android:switcher:<pager id>:<position>, so position 1
     * is the Available tab. The !! fails the test if that page was not created.
     */
    private fun UseTicketsActivity.available(): Fragment =
        supportFragmentManager.findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + 1)!!

    private fun Fragment.rows(): Int = requireView().findViewById<RecyclerView>(R.id.available_tickets_recycler_view).adapter!!.itemCount

    /**
     * Null when no dialog has been shown since the last ShadowDialog.reset().
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    /**
     * Opens the tickets screen with the intent the router started, and idles once so its first
     * loads start.
     */
    private fun openHome(intent: Intent) = Robolectric.buildActivity(UseTicketsActivity::class.java, intent).setup().get().also { idle() }

    @Test
    fun eachPathOpensItsScreenWithTheLink() {
        // While signed out, the report link goes to authentication and carries an origin and a
        // destination.
        val reportSignedOut = follow("https://tallato.example/elerts-report")
        assertEquals(AuthenticationActivity::class.java.name, reportSignedOut.opens())
        assertEquals("deeplink", reportSignedOut.getStringExtra("origin"))
        assertEquals("elerts_report", reportSignedOut.getStringExtra("destination"))

        // Once a session exists, the same link opens settings at the report option.
        backend.session("kim@example.org")
        val report = follow("https://tallato.example/elerts-report")
        assertEquals(SettingsActivity::class.java.name, report.opens())
        assertEquals("elerts_report", report.getStringExtra("navigationToOption"))
        assertEquals(UseTicketsActivity::class.java.name, follow("https://tallato.example/app").opens())
        // A credit link lands on the tickets screen with origin use_tickets.
        val credit = follow("https://tallato.example/applink/credit?product_id=p&oauth_token=t")
        assertEquals(UseTicketsActivity::class.java.name, credit.opens())
        assertEquals("use_tickets", credit.getStringExtra("origin"))
        assertEquals(RewardsActivity::class.java.name, follow("https://tallato.example/applink/rewards?display_section=offers").opens())
        // The organization's configured path (assets/conf.json) opens the tickets.
        val configured = follow("https://tallato.example/applink/use_tickets?product_id=p")
        assertEquals(UseTicketsActivity::class.java.name, configured.opens())
        assertEquals("use_tickets", configured.getStringExtra("origin"))
        // Any other path opens the store (a link the manifest doesn't take, opened by name).
        assertEquals(BuyTicketsActivity::class.java.name, follow("https://tallato.example/offers", byFilter = false).opens())
    }

    @Test
    fun aCreditLinkCreditsItsProductAndTheAvailableTabSaysSo() {
        val token = backend.session("kim@example.org")
        val state = backend.server.state()
        val product = state.addPassProduct("Event pass", 1, 3 * 3600)

        // The token returned by session() goes into the link, so the link belongs to the signed-in
        // account, and quantity=2 asks for two passes.
        val home = openHome(follow("https://tallato.example/applink/credit?product_id=${product.uuid}&quantity=2&oauth_token=$token"))
        // Waits for the result dialog, idling the looper on each poll.
        AppBackend.waitFor { idle(); latestDialog()?.isShowing == true }
        assertEquals(home.getString(R.string.popup_credit_pass_success), latestDialog()!!.message())
        assertEquals(listOf("Event pass", "Event pass"), state.passes("kim@example.org").map { it.labelName })
        // The Available tab is checked for both credited passes only after the dialog has been
        // dismissed.
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppBackend.waitFor { idle(); home.available().rows() == 2 }
    }

    @Test
    fun aLinkForAnotherAccountIsRefusedAndANonNumericQuantityCreditsNothing() {
        backend.session("kim@example.org")
        val state = backend.server.state()
        val product = state.addPassProduct("Event pass", 1, 3 * 3600)
        // A token that is not the session's gets an error dialog and no credit.
        openHome(follow("https://tallato.example/applink/use_tickets?product_id=${product.uuid}&oauth_token=someone-elses"))
        AppBackend.waitFor { idle(); latestDialog()?.isShowing == true }
        assertEquals("the link is not for this account", latestDialog()!!.message())
        // Clearing the dialog record lets the later assertNull show that the second link opened no
        // dialog.
        ShadowDialog.reset()

        // The quantity can't be read: the tab loads the passes as usual, with nothing credited.
        state.issuePass("kim@example.org", state.addPassProduct("Day pass", 0, 0).uuid)
        val home = openHome(follow("https://tallato.example/applink/credit?product_id=${product.uuid}&quantity=two&oauth_token=x"))
        AppBackend.waitFor { idle(); home.available().rows() == 1 }
        assertNull(latestDialog())
        // Only the issued pass is held, so the event pass was not credited.
        assertEquals(listOf("Day pass"), state.passes("kim@example.org").map { it.labelName })
    }
}
