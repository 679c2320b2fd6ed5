/*
 * Follows the launcher path: launch() builds the splash, takes the activity it started and builds
 * the tickets home from that same intent. Signed out, the home finishes and hands over to sign-in.
 * Signed in, the test seeds passes in each state on the server and waits on the flattened row
 * texts of the matching tab. The drawer test reads the menu rows and their background colours.
 * Pull to refresh is driven by calling the SwipeRefreshLayout listener directly.
 */
package co.tallato.use_tickets

import android.content.Intent
import android.os.Looper
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.tallato.AppBackend
import co.tallato.authentication.AuthenticationActivity
import co.tallato.authentication.signin.SignInFragment
import co.tallato.splash.SplashScreenActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.octa.tallato.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The app from its launcher: the splash opens the tickets home, which sends a signed-out rider to
 * sign in and shows a signed-in rider's passes in its Active / Available / History tabs.
 */
@RunWith(RobolectricTestRunner::class)
class HomeTest {

    private val backend = AppBackend()

    @After
    fun tearDown() = backend.stop()

    /** Launches the splash and opens what it starts, as the host would. */
    private fun launch(): UseTicketsActivity {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        // The splash finishes after starting the home.
        assertTrue(splash.isFinishing)
        val home = shadowOf(splash).nextStartedActivity
        assertEquals(UseTicketsActivity::class.java.name, home.component!!.className)
        // Building from the splash's own intent keeps whatever extras it sent.
        return Robolectric.buildActivity(UseTicketsActivity::class.java, home).setup().get()
    }

    /** Lets the screen's clock run until the texts of the tab's list hold. */
    private fun showsSoon(tab: Fragment, list: Int, condition: (List<String>) -> Boolean) = AppBackend.waitFor {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // Rows are flattened, so a condition only asks whether a text appears anywhere in the
        // list.
        condition(TicketTabs.rows(tab, list).flatten())
    }

    private fun UseTicketsActivity.tab(position: Int): Fragment = TicketTabs.tab(this, position)

    private fun pullToRefresh(fragment: Fragment) {
        val layout = fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // mListener is SwipeRefreshLayout's private listener field, and invoking it runs the
        // fragment's reload as a pull would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun aSignedOutRiderGoesFromTheSplashThroughHomeToSignIn() {
        val home = launch()
        // Without a session the home finishes at once and starts sign-in with origin use_tickets.
        assertTrue(home.isFinishing)
        val signIn: Intent = shadowOf(home).nextStartedActivity
        assertEquals(AuthenticationActivity::class.java.name, signIn.component!!.className)
        assertEquals("use_tickets", signIn.getStringExtra("origin"))
        val screen = Robolectric.buildActivity(AuthenticationActivity::class.java, signIn).setup().get()
        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.fragment) is SignInFragment)
    }

    @Test
    fun theTabsListTheRidersActiveUsableAndExpiredPassesAndReloadOnPull() {
        backend.session("kim@example.org")
        val state = backend.server.state()
        state.issuePass("kim@example.org", state.addPassProduct("Day pass", 0, 24 * 3600).uuid)
        val ride = state.issuePass("kim@example.org", state.addPassProduct("Ride pass", 10, 90 * 60).uuid)
        backend.passes.activatePasses(listOf(ride.uuid)).toBlocking().single()
        // validSeconds = 0 makes this pass expired, so it belongs in History.
        state.issuePass("kim@example.org", state.addPassProduct("Old pass", 0, 0).apply { validSeconds = 0 }.uuid)

        val home = launch()
        assertEquals(listOf("Active", "Available", "History"), (0 until 3).map { home.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabs).getTabAt(it)!!.text.toString() })
        val available = home.tab(1)
        // Each pass appears in one tab only: the unactivated Day pass in Available, the activated
        // Ride pass in Active and the expired Old pass in History.
        showsSoon(available, R.id.available_tickets_recycler_view) { "Day pass" in it && "Ride pass" !in it && "Old pass" !in it }
        showsSoon(home.tab(0), R.id.active_tickets_recycler_view) { "Ride pass" in it && "Day pass" !in it }
        showsSoon(home.tab(2), R.id.historyTicketsRecyclerView) { "Old pass" in it && "Day pass" !in it }

        // The Week pass is issued after the first load, so it shows only once the tab reloads.
        state.issuePass("kim@example.org", state.addPassProduct("Week pass", 0, 0).uuid)
        pullToRefresh(available)
        showsSoon(available, R.id.available_tickets_recycler_view) { "Week pass" in it }
    }

    @Test
    fun theDrawerListsTheMenuAndHighlightsHome() {
        backend.session("lou@example.org")
        val home = launch()
        home.drawer.openDrawer(GravityCompat.START, false)
        val rows = (0 until home.navigationList.childCount).map { home.navigationList.getChildAt(it) }
        val title = { row: View -> row.findViewById<TextView>(R.id.navigationItemText).text.toString() }
        assertEquals(listOf("My tickets", "Buy tickets", "My cards", "Schedules", "Rewards", "Notifications",
            "Maps", "More", "Settings"), rows.map(title))
        // The highlight is the accent colour with its alpha set to 50 out of 255. Only the My
        // tickets row may carry it.
        val highlight = ColorUtils.setAlphaComponent(home.confHelper.navigationThemeAccentColor, 50)
        assertEquals(listOf("My tickets"), rows.filter { (it.background as? ColorDrawable)?.color == highlight }.map(title))
        assertEquals("My tickets", home.supportActionBar!!.title)
    }
}
