/*
 * Drives the schedules screen under Robolectric with an AppBackend. openSchedules signs a rider
 * in, runs the splash into the home and waits for the downloaded gtfs.db. It then taps the
 * drawer's Schedules entry and builds the activity from the intent the home started. Loading
 * happens off the main thread, so settle, select and showsTrips advance the main looper in 20 ms
 * steps and poll the views until the expected values show. The third test skips the UI and checks
 * service calendars through a GTFS repository built from the same modules the app uses.
 */
package co.tallato.schedules

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import co.tallato.AppBackend
import co.tallato.buy_tickets.BuyTicketsActivity
import co.tallato.di.modules.ApiModule
import co.tallato.di.modules.NetworkModule
import co.tallato.di.modules.RepositoryModule
import co.tallato.gtfs.Stop
import co.tallato.splash.SplashScreenActivity
import co.tallato.use_tickets.UseTicketsActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.octa.tallato.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale

/**
 * The schedules from the drawer: the home downloads the server's GTFS database, and the schedules
 * screen lists the trips between two stops on a day.
 */
@RunWith(RobolectricTestRunner::class)
class SchedulesTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own AppBackend and
     * server state; tearDown stops it.
     */
    private val backend = AppBackend()

    /** Spinners select as on a device: the listener hears a selection when the spinner lays it out. */
    @Before
    fun realSpinners() {
        // Set in @Before so it is in place before openSchedules builds any activity.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
    }

    @After
    fun tearDown() {
        // Cleared before the backend stops because a system property is JVM-wide and would
        // otherwise carry into later test classes.
        System.clearProperty("robolectric.useRealSpinnerSelection")
        backend.stop()
    }

    /** Runs the screen's frames and posted work for a while. */
    private fun settle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }

    /** The first day after today that is this Calendar weekday. */
    private fun next(weekday: Int) = Calendar.getInstance().apply {
        // A day is added before the weekday is checked, so the result is never today. On a Monday,
        // next(MONDAY) gives the Monday seven days later. The Calendar keeps the current time of
        // day.
        do add(Calendar.DAY_OF_MONTH, 1) while (get(Calendar.DAY_OF_WEEK) != weekday)
    }

    /**
     * Stops load asynchronously, so this waits until the spinner's adapter is the stops adapter;
     * selecting earlier would pick from the wrong list.
     */
    private fun Spinner.select(name: String) {
        AppBackend.waitFor { settle(); adapter is OriginDestinationSpinnerAdapter }
        // Every item is cast to Stop; first throws NoSuchElementException when no stop has that
        // name.
        setSelection((0 until adapter.count).first { (adapter.getItem(it) as Stop).stopName == name })
        // Settling after setSelection lets the real spinner selection reach the screen's listener.
        settle()
    }

    /** Waits a while for the trip list to show these rows (train, departs, arrives, trip time). */
    private fun SchedulesActivityFragment.showsTrips(vararg trips: List<String>) {
        // Only the RecyclerView's attached children are read, in display order, each as four texts
        // in the header's column order.
        val list = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val rows = {
            (0 until list.childCount).map { row ->
                listOf(R.id.textViewTrain, R.id.textViewDeparts, R.id.textViewArrivals, R.id.textViewTrips)
                    .map { list.getChildAt(row).findViewById<TextView>(it).text.toString() }
            }
        }
        // Polls for up to five seconds of wall time, settling between reads, because the list can
        // show another day's trips before the chosen date's arrive. The final assertEquals reports
        // the last rows seen.
        val end = System.currentTimeMillis() + 5000
        while (rows() != trips.toList() && System.currentTimeMillis() < end) settle()
        assertEquals(trips.toList(), rows())
    }

    /** Schedules from the home's drawer, once the home has the timetable. */
    private fun openSchedules(): ActivityController<SchedulesActivity> {
        // The session exists before the splash runs, and the test relies on the splash's next
        // started activity being the home.
        backend.session("ria@example.org")
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        // The home is built from the exact intent the splash started, so it gets whatever extras
        // the splash put on it.
        val home = Robolectric.buildActivity(UseTicketsActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        // The drawer is used only once gtfs.db exists, because the schedules screen reads its
        // stops from that database.
        AppBackend.waitFor { home.getDatabasePath("gtfs.db").exists() }
        // Opened without animation; settling then lets the navigation list lay out the rows the
        // search below reads as children.
        home.drawer.openDrawer(GravityCompat.START, false)
        settle()
        (0 until home.navigationList.childCount).map { home.navigationList.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.navigationItemText).text == "Schedules" }.performClick()
        // AppBackend.started gives the intent the home's click started. The controller is returned
        // so a test can recreate the activity.
        return Robolectric.buildActivity(SchedulesActivity::class.java, AppBackend.started(SchedulesActivity::class.java)).setup()
    }

    @Test
    fun aRiderFindsTheTripsBetweenTwoStopsOnADaySwapsThemAndBuys() {
        val screen = openSchedules().get()
        // The screen's views belong to the fragment in R.id.container, so lookups go through its
        // view.
        val schedules = screen.supportFragmentManager.findFragmentById(R.id.container) as SchedulesActivityFragment
        val view = schedules.requireView()
        settle()

        view.findViewById<Spinner>(R.id.spinnerOrigin).select("Central Station")
        view.findViewById<Spinner>(R.id.spinnerDestination).select("Airport")
        val trips = view.findViewById<RecyclerView>(R.id.recyclerView)
        // Waiting for rows here means the first load has answered before the date is changed.
        AppBackend.waitFor { settle(); trips.childCount > 0 } // today's, then another day's
        view.findViewById<Button>(R.id.buttonSchedulesDate).performClick()
        settle()
        val monday = next(Calendar.MONDAY)
        // The date button shows a DialogFragment tagged datePicker, whose dialog is a
        // DatePickerDialog.
        val picker = (screen.supportFragmentManager.findFragmentByTag("datePicker") as DialogFragment).dialog as DatePickerDialog
        // Calendar.MONTH is zero-based, as DatePickerDialog.updateDate expects.
        picker.updateDate(monday.get(Calendar.YEAR), monday.get(Calendar.MONTH), monday.get(Calendar.DAY_OF_MONTH))
        // The positive button hands the picked date to the dialog's listener.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertTrue(view.findViewById<Button>(R.id.buttonSchedulesDate).text.startsWith("Monday"))
        assertEquals(listOf("Train", "Departs", "Arrives", "Trip time"), listOf(R.id.textViewTrain, R.id.textViewDeparts,
            R.id.textViewArrivals, R.id.textViewTrips).map { view.findViewById<View>(R.id.header).findViewById<TextView>(it).text.toString() })
        // Monday's trips from Central Station to Airport. Trip time is arrival minus departure:
        // 7:00 AM to 7:45 AM gives 45 min.
        schedules.showsTrips(listOf("101", "7:00 AM", "7:45 AM", "45 min"), listOf("103", "5:10 PM", "5:50 PM", "40 min"))

        view.findViewById<View>(R.id.imageViewSwap).performClick()
        val selected = { spinner: Int -> (view.findViewById<Spinner>(spinner).selectedItem as Stop).stopName }
        // After the swap, the destination reads Central Station and the origin reads Airport.
        AppBackend.waitFor { settle(); selected(R.id.spinnerDestination) == "Central Station" }
        assertEquals("Airport", selected(R.id.spinnerOrigin))
        // The reversed direction has the single trip 102.
        schedules.showsTrips(listOf("102", "8:00 AM", "8:40 AM", "40 min"))

        view.findViewById<Button>(R.id.buttonBuy).performClick()
        val buy = shadowOf(screen).nextStartedActivity
        assertEquals(BuyTicketsActivity::class.java.name, buy.component!!.className)
        // The extras carry the stop ids of the swapped pair, origin first, and a category name of
        // the form origin / destination.
        assertEquals("airport", buy.getStringExtra("gtfs_origin_stop_id"))
        assertEquals("central", buy.getStringExtra("gtfs_destination_stop_id"))
        assertEquals("Airport / Central Station", buy.getStringExtra("categoryName"))
        assertTrue(buy.getBooleanExtra("from_native_schedule", false))
    }

    @Test
    fun aDatePickerOpenWhenTheScreenIsMadeAgainCloses() {
        // The controller is kept so the activity can be recreated with the picker open.
        val screen = openSchedules()
        settle()
        screen.get().findViewById<Button>(R.id.buttonSchedulesDate).performClick()
        settle()
        // Turned, the screen is made again; the picker could no longer pass a date on.
        screen.recreate()
        settle()
        // After recreate, the fragment manager holds nothing under the datePicker tag.
        assertEquals(null, screen.get().supportFragmentManager.findFragmentByTag("datePicker"))
    }

    @Test
    fun aServiceRunsOnItsWeekdaysUnlessItsDatesTakeItOffOrPutItOn() = runBlocking<Unit> {
        val monday = next(Calendar.MONDAY)
        val day = SimpleDateFormat("yyyyMMdd", Locale.US).format(monday.time)
        // Exceptions for next Monday's date in yyyyMMdd form. GTFS exception type 2 removes the
        // weekday service that day, and type 1 adds the weekend service.
        backend.server.state().gtfs.exception("weekday", day, 2)
        backend.server.state().gtfs.exception("weekend", day, 1)
        // Built from the app's network modules, so requests go to the address the app is
        // configured with.
        val retrofit = NetworkModule().let { it.provideRetrofit(backend.app, it.provideOkHttpClient()) }
        val gtfs = RepositoryModule().provideGTFSRepository(backend.app, ApiModule().provideCoroutineOvertureApi(retrofit))
        // getSchedules reads the downloaded database, so the download must come first.
        gtfs.downloadDatabase()
        // data!! fails the test when the repository returns no data; only trip ids are compared,
        // in returned order.
        suspend fun trips(date: Calendar) = gtfs.getSchedules("central", "airport", date.time).data!!.map { it.tripId }

        // Monday: the weekday service is taken off and the weekend one is put on, leaving only
        // 201.
        assertEquals(listOf("201"), trips(monday))
        // Tuesday has no exception, so the weekday trips 101 and 103 run.
        assertEquals(listOf("101", "103"), trips(next(Calendar.TUESDAY)))
        // Sunday is a weekend day with no exception, so 201 runs.
        assertEquals(listOf("201"), trips(next(Calendar.SUNDAY)))
    }
}
