/*
 * Covers the rewards screen, opened from a link extra or from the drawer. With a session it loads
 * the rewards site in a WebView and carries the link's section into the loaded URL; without one it
 * shows a sign-in empty state. Each test uses a fresh backend and checks only the loaded URL, the
 * shown texts or the title.
 */
package co.tallato.rewards

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import androidx.core.view.GravityCompat
import co.tallato.AppBackend
import co.tallato.splash.SplashScreenActivity
import co.tallato.use_tickets.UseTicketsActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.octa.tallato.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Rewards, from the drawer or a link: a signed-in rider opening a rewards link is logged in to the rewards site at the linked
 * section; a signed-out rider is asked to sign in.
 */
@RunWith(RobolectricTestRunner::class)
class RewardsTest {

    private val backend = AppBackend()

    @After
    fun tearDown() = backend.stop()

    /**
     * Moves the main looper 50 ms per poll so posted work and backend answers land.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * Builds the screen as a link would open it, with the deepLinkUrl extra carrying
     * display_section=offers.
     */
    private fun open(): RewardsActivity =
        Robolectric.buildActivity(RewardsActivity::class.java, Intent(backend.app, RewardsActivity::class.java)
            .putExtra("deepLinkUrl", "https://tallato.example/applink/rewards?display_section=offers")).setup().get()

    @Test
    fun aRewardsLinkOpensTheRewardsSiteAtItsSection() {
        backend.session("kim@example.org")
        // The site address comes from server state, and the loaded URL must use its host.
        backend.server.state().setVelociaUrl("https://rewards.example/sso")
        val web = open().findViewById<WebView>(R.id.webView)
        // The page loads only after the backend answers, so this polls until the WebView has
        // loaded a URL.
        AppBackend.waitFor { idle(); shadowOf(web).lastLoadedUrl != null }
        val page = Uri.parse(shadowOf(web).lastLoadedUrl)
        assertEquals("rewards.example", page.host)
        // The link's section is passed on; lat is expected as 0.0, with no location set in this
        // test.
        assertEquals("offers", page.getQueryParameter("display_section"))
        assertEquals("0.0", page.getQueryParameter("lat"))
    }

    @Test
    fun aSignedOutRiderIsAskedToSignIn() {
        val rewards = open()
        // With no session the empty state fills in; the poll waits for its title text.
        AppBackend.waitFor { idle(); rewards.findViewById<TextView>(R.id.emptyStateTitle)?.text?.isNotEmpty() == true }
        assertEquals("You are signed out", rewards.findViewById<TextView>(R.id.emptyStateTitle).text.toString())
        assertEquals("Sign in", rewards.findViewById<TextView>(R.id.emptyStateButton).text.toString())
    }

    @Test
    @Config(qualifiers = "h2000dp") // every drawer item in view
    fun theDrawersRewardsItemOpensRewards() {
        backend.session("kim@example.org")
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        val home = Robolectric.buildActivity(UseTicketsActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        home.drawer.openDrawer(GravityCompat.START, false)
        // Runs pending work so the drawer's rows exist, then the row whose item text is Rewards is
        // clicked.
        idle()
        (0 until home.navigationList.childCount).map { home.navigationList.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.navigationItemText).text == "Rewards" }.performClick()
        // The click starts RewardsActivity, and the screen is built from the intent
        // AppBackend.started returns.
        val rewards = Robolectric.buildActivity(RewardsActivity::class.java, AppBackend.started(RewardsActivity::class.java)).setup().get()
        assertEquals("Rewards", rewards.supportActionBar!!.title)
    }
}
