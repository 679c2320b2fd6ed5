/*
 * Checks the Active tab of the tickets home against the in-process backend. Passes are issued and
 * activated on the server before launch, and the test then waits on the tab's list rows or on
 * messages shown outside that list. rows() and says() split the tab into list content and
 * empty-state text, so an empty, signed-out or offline state is found by its message while the
 * list reads as empty. The offline test stops the server and clears the network info, then
 * restarts the server on the same port with the same state before Retry.
 */
package co.tallato.use_tickets

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import backend.BackendServer
import co.tallato.AppBackend
import co.tallato.authentication.AuthenticationActivity
import co.tallato.sdk.TallatoSDK
import co.tallato.use_tickets.TicketTabs.launch
import co.tallato.use_tickets.TicketTabs.tab
import co.tallato.use_tickets.TicketTabs.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.octa.tallato.R
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The Active tab, from the app's start: the passes in use (limited and unlimited) with their uses
 * left and expiry, and its empty, signed-out and offline states.
 */
@RunWith(RobolectricTestRunner::class)
class ActiveTabTest {

    private val backend = AppBackend()
    private val state = backend.server.state()

    @After
    fun tearDown() = backend.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    private val UseTicketsActivity.active: Fragment get() = tab(this, 0)

    /** The texts of each row of the Active list. */
    private fun rows(home: UseTicketsActivity): List<List<String>> =
        if (home.active.requireView().findViewById<View>(R.id.active_tickets_recycler_view).visibility != View.VISIBLE) emptyList()
        else TicketTabs.rows(home.active, R.id.active_tickets_recycler_view)

    /** Whether the tab shows [text] outside its list (its empty states). */
    private fun says(home: UseTicketsActivity, text: String): Boolean {
        val root = home.active.requireView() as ViewGroup
        // Removes the list's own texts from all texts under the tab, so a row's text never counts
        // as a message.
        return text in texts(root).minus(texts(root.findViewById(R.id.active_tickets_recycler_view)).toSet())
    }

    private fun soon(condition: () -> Boolean) = AppBackend.waitFor { idle(); condition() }

    /**
     * Issues and activates in one step, blocking on the single result so the pass is in use before
     * the home launches.
     */
    private fun activePass(name: String, allowedUses: Int, activeDuration: Long) =
        state.issuePass("kim@example.org", state.addPassProduct(name, allowedUses, activeDuration).uuid).also {
            backend.passes.activatePasses(listOf(it.uuid)).toBlocking().single()
        }

    @Test
    fun theHomeOpensOnThePassesInUseWithTheirUsesLeft() {
        backend.session("kim@example.org")
        activePass("Day pass", 0, 24 * 3600)
        activePass("Ride pass", 10, 90 * 60)
        // Week pass is issued but not activated, so it must not appear here, leaving 2 rows.
        state.issuePass("kim@example.org", state.addPassProduct("Week pass", 0, 0).uuid)

        val home = launch()

        soon { rows(home).size == 2 }
        val rows = rows(home)
        // With 0 allowed uses the row says Unlimited. The 10-use Ride pass shows 9 after its
        // activation.
        assertTrue(rows.any { "Day pass" in it && "Unlimited" in it })
        assertTrue(rows.any { "Ride pass" in it && "9" in it })
        // Any active pass makes the home open on position 0.
        assertEquals(0, home.viewPager.currentItem)
    }

    @Test
    fun withNoPassInUseTheTabSaysSoAndTheHomeStaysOnAvailable() {
        backend.session("kim@example.org")
        state.issuePass("kim@example.org", state.addPassProduct("Week pass", 0, 0).uuid)

        val home = launch()

        soon { says(home, "You have no active tickets") }
        assertEquals(emptyList<List<String>>(), rows(home))
        // With no active pass the home stays on Available, position 1.
        assertEquals(1, home.viewPager.currentItem)
    }

    @Test
    fun aRiderSignedOutMeanwhileIsOfferedToSignIn() {
        backend.session("kim@example.org")
        activePass("Day pass", 0, 24 * 3600)
        val home = launch()
        soon { rows(home).isNotEmpty() }

        // Signs out after the list has loaded, then triggers a reload.
        TallatoSDK.logout(home)
        val layout = home.active.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // SwipeRefreshLayout keeps its listener in the private field mListener. Calling onRefresh
        // directly runs the tab's reload without a swipe gesture.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idle()

        assertTrue(says(home, "You are signed out"))
        home.active.requireView().findViewById<View>(R.id.btn_use_tickets_sign_in).performClick()
        assertEquals(AuthenticationActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        // Sign in starts AuthenticationActivity and finishes the home.
        assertTrue(home.isFinishing)
    }

    @Test
    fun offlineTheTabShowsTheConnectionErrorAndRetryLoadsThePasses() {
        backend.session("kim@example.org")
        activePass("Day pass", 0, 24 * 3600)
        backend.server.stop()
        val manager = backend.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The current network info is saved so it can be restored before Retry.
        val network = manager.activeNetworkInfo
        shadowOf(manager).setActiveNetworkInfo(null)

        val home = launch()

        soon { says(home, "No internet connection") }
        assertEquals(emptyList<List<String>>(), rows(home))

        // The new server reuses the port and the same state, so the activated Day pass is still
        // there.
        backend.server = BackendServer.start(backend.port, state)
        shadowOf(manager).setActiveNetworkInfo(network)
        home.active.requireView().findViewById<View>(R.id.btn_retry).performClick()

        soon { rows(home).any { "Day pass" in it } }
        // After a successful retry the offline message is gone.
        assertTrue(!says(home, "No internet connection"))
    }
}
