package co.tallato.use_tickets

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import co.tallato.AppBackend
import co.tallato.di.modules.AppModule
import co.tallato.splash.SplashScreenActivity
import co.tallato.tutorial.TutorialManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.octa.tallato.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Load more on the Available tab (numbered pages of 10) and on the History tab (pages of 2 named
 * by the server's paging token).
 */
@RunWith(RobolectricTestRunner::class)
class PagingTest {

    private val backend = AppBackend()
    private val state = backend.server.state()

    @After
    fun tearDown() = backend.stop()

    @Test
    fun loadMoreOnAvailableFetchesTheNextPage() {
        backend.session("ada@example.org")
        (1..12).forEach { state.issuePass("ada@example.org", state.addPassProduct("Pass $it", 0, 0).uuid) }

        val available = TicketTabs.tab(TicketTabs.launch(), 1)
        val loadMore = available.requireView().findViewById<Button>(R.id.load_more_button)
        TicketTabs.showsSoon(available, R.id.available_tickets_recycler_view) { it == (1..10).map { n -> "Pass $n" } }
        assertEquals(View.VISIBLE, loadMore.visibility)

        loadMore.performClick()
        TicketTabs.showsSoon(available, R.id.available_tickets_recycler_view) { it == (1..12).map { n -> "Pass $n" } }
        assertEquals(View.GONE, loadMore.visibility)
    }

    @Test
    fun loadMoreOnHistoryFollowsThePagingToken() {
        backend.session("bea@example.org")
        (1..3).forEach { state.issuePass("bea@example.org", state.addPassProduct("Old $it", 0, 0).apply { validSeconds = 0 }.uuid) }

        val history = TicketTabs.tab(TicketTabs.launch(), 2)
        TicketTabs.showsSoon(history, R.id.historyTicketsRecyclerView) { it == listOf("Old 1", "Old 2", "Load more") }

        TicketTabs.row(history, R.id.historyTicketsRecyclerView, 2).performClick()
        TicketTabs.showsSoon(history, R.id.historyTicketsRecyclerView) { it == listOf("Old 1", "Old 2", "Old 3") }
    }
}

/** The tickets home launched from the splash, and what its tabs' lists show. */
object TicketTabs {

    /** Launched by a rider who has seen the pass tutorial, so the lists have the whole tab. */
    fun launch(): UseTicketsActivity {
        TutorialManager(AppModule(RuntimeEnvironment.getApplication()).provideSharedPreferences()).setPassTutorialShown()
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        return Robolectric.buildActivity(UseTicketsActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
    }

    fun tab(home: UseTicketsActivity, position: Int): Fragment =
        home.supportFragmentManager.findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position)!!

    /** The visible texts of a view. */
    fun texts(view: View?): List<String> = when {
        view == null || view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The list's row at [position], laid out. */
    fun row(tab: Fragment, list: Int, position: Int): View {
        val rows = tab.requireView().findViewById<RecyclerView>(list)
        rows.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        return rows.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The texts of each row of the list, scrolled through row by row. */
    fun rows(tab: Fragment, list: Int): List<List<String>> =
        (0 until tab.requireView().findViewById<RecyclerView>(list).adapter!!.itemCount).map { texts(row(tab, list, it)) }

    /** Lets the clock run until the first texts of the tab's rows (a pass row's label) hold. */
    fun showsSoon(tab: Fragment, list: Int, condition: (List<String>) -> Boolean) = AppBackend.waitFor {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        val rows = tab.requireView().findViewById<RecyclerView>(list)
        condition((0 until rows.adapter!!.itemCount).map { texts(row(tab, list, it)).firstOrNull().orEmpty() })
    }
}
