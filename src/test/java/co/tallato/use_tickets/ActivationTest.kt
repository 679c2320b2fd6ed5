/*
 * Drives pass activation from the tickets home against the in-process backend. Passes are issued
 * on the server, the home is launched and rows on the Available tab are tapped. The test then
 * waits on both the server pass status, which moves from USABLE to USING, and the rows of the
 * Active and Available tabs. With multi-pass activation, taps only select passes and the Activate
 * button sends the selection. In both cases the home then switches to the Active tab, position 0.
 */
package co.tallato.use_tickets

import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import co.tallato.AppBackend
import co.tallato.sdk.TallatoSDK
import co.tallato.use_tickets.TicketTabs.launch
import co.tallato.use_tickets.TicketTabs.rows
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.octa.tallato.R
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Locale
import java.util.TimeZone

/**
 * Activating passes from the Available tab, from the app's start: a tapped pass moves to the
 * Active tab; with multi-pass activation several are selected and activated together; a pass
 * kept on another device is not activated.
 */
@RunWith(RobolectricTestRunner::class)
class ActivationTest {

    private val backend = AppBackend()
    private val state = backend.server.state()

    @After
    fun tearDown() = backend.stop()

    /**
     * Advances only the main looper's clock by 20 ms; every showsSoon check calls it first.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /**
     * rows yields one list of texts per row, so conditions test a row with checks such as "Day
     * pass" in it.
     */
    private fun showsSoon(tab: Fragment, list: Int, condition: (List<List<String>>) -> Boolean) =
        AppBackend.waitFor { idle(); condition(rows(tab, list)) }

    private val UseTicketsActivity.active get() = tab(0)
    private val UseTicketsActivity.available get() = tab(1)

    private fun UseTicketsActivity.tab(position: Int): Fragment = TicketTabs.tab(this, position)

    /** Taps the card of the Available row that shows [label]. */
    private fun tap(home: UseTicketsActivity, label: String) {
        val list = home.available.requireView().findViewById<RecyclerView>(R.id.available_tickets_recycler_view)
        // If no row shows the label, indexOfFirst gives -1, no view holder is found and the !!
        // below throws.
        val row = rows(home.available, R.id.available_tickets_recycler_view).indexOfFirst { label in it }
        list.scrollToPosition(row)
        idle()
        // Thread.sleep passes wall-clock time, which idle() does not advance.
        Thread.sleep(350) // the list takes one tap in 300 ms
        // The click goes to the row's card view, not to the row itself.
        list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.card).performClick()
        idle()
    }

    private fun UseTicketsActivity.expiry(serverTime: String, plusSeconds: Long): String {
        // Server times are UTC with milliseconds, so they are parsed in UTC.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        val date = java.util.Date(format.parse(serverTime)!!.time + plusSeconds * 1000)
        // A plusSeconds of 24 * 3600 moves the instant one day later. The result joins the app's
        // date and time display formats with a space and is looked for among the row's texts.
        return confHelper.dateDisplayFormat.format(date) + " " + confHelper.timeDisplayFormat.format(date)
    }

    @Test
    fun aTappedPassIsActivatedAndTheHomeShowsItOnTheActiveTabWithItsExpiry() {
        backend.session("kim@example.org")
        val day = state.issuePass("kim@example.org", state.addPassProduct("Day pass", 0, 24 * 3600).uuid)
        val home = launch()
        showsSoon(home.available, R.id.available_tickets_recycler_view) { rows -> rows.any { "Day pass" in it } }
        // A home with only usable passes opens on Available, position 1.
        assertEquals(1, home.viewPager.currentItem)

        tap(home, "Day pass")

        // day is the server's own pass object, so its status can be read directly after the tap.
        AppBackend.waitFor { day.status == "USING" }
        val expiry = home.expiry(day.firstUseDate, 24 * 3600)
        showsSoon(home.active, R.id.active_tickets_recycler_view) { rows -> rows.any { "Day pass" in it && expiry in it } }
        showsSoon(home.available, R.id.available_tickets_recycler_view) { it.isEmpty() }
        // Once a pass is active, the home moves to the Active tab.
        assertEquals(0, home.viewPager.currentItem)
    }

    @Test
    fun withMultiPassActivationTheSelectedPassesAreActivatedTogetherButNotOneKeptOnAnotherDevice() {
        backend.session("kim@example.org")
        // The configuration turns multi-pass activation on for the passes its organizations issue.
        val organization = TallatoSDK.SDKUtility.getConf().organization!!.multiPassesActivation!!.first()
        // Each product has 10 uses and a 5400-second duration. Each belongs to the first
        // organization the configuration lists for multi-pass activation.
        val pass = { name: String -> state.issuePass("kim@example.org", state.addPassProduct(name, 10, 5400).apply { organizationUuid = organization }.uuid) }
        val ride = pass("Ride pass")
        val week = pass("Week pass")
        val night = pass("Night pass")
        val elsewhere = pass("Day pass").apply { lockedToDevice = "another-device" }
        val home = launch()
        showsSoon(home.available, R.id.available_tickets_recycler_view) { it.size == 4 }
        val activate = home.available.requireView().findViewById<Button>(R.id.activate_button)

        tap(home, "Ride pass")
        assertEquals(View.VISIBLE, activate.visibility)
        // The first tap selects the pass rather than activating it, and the button shows the
        // selection count.
        assertEquals("Activate (1)", activate.text.toString())
        tap(home, "Day pass")
        tap(home, "Night pass")
        // Tapping the device-locked Day pass adds nothing, so Ride and Night give a count of 2;
        // Week is never tapped.
        assertEquals("Activate (2)", activate.text.toString())
        // No pass is activated before the button is pressed.
        assertEquals(listOf("USABLE"), listOf(ride, week, night, elsewhere).map { it.status }.distinct())

        activate.performClick()

        AppBackend.waitFor { ride.status == "USING" && night.status == "USING" }
        showsSoon(home.active, R.id.active_tickets_recycler_view) { rows -> rows.size == 2 && rows.any { "Ride pass" in it } && rows.any { "Night pass" in it } }
        // The unselected pass and the device-locked one both stay USABLE.
        assertEquals(listOf("USABLE", "USABLE"), listOf(week.status, elsewhere.status))
        assertEquals(0, home.viewPager.currentItem)
    }
}
