/*
 * Launches the tickets home the way the launcher does, splash first and then the activity the
 * splash started, and checks two things that depend on stored launch state: the pass tutorial
 * panel on the Available tab and the rating popup. Unlike TicketTabs.launch, these launches do not
 * mark the tutorial as shown beforehand, so the panel can appear. The rating test writes the
 * stored rating record through RatingAndFeedBackHelper, moving the start of the counting two days
 * back instead of waiting for time to pass.
 */
package co.tallato.use_tickets

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import co.tallato.AppBackend
import co.tallato.helpers.RatingAndFeedBackHelper
import co.tallato.sdk.Api.ApiUtility
import co.tallato.sdk.model.common.AppRatingAndFeedBack
import co.tallato.splash.SplashScreenActivity
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.octa.tallato.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * From the launcher: the pass tutorial panel on the Available tab after a launch, and the rating
 * popup on the home once the launches and days counted reach the configured numbers.
 */
@RunWith(RobolectricTestRunner::class)
class TutorialAndRatingTest {

    private val backend = AppBackend()

    @After
    fun tearDown() = backend.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Idles the looper after setup so that anything the home posts on start, such as the rating
     * popup, has shown before the test looks.
     */
    private fun launch(): UseTicketsActivity {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        return Robolectric.buildActivity(UseTicketsActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
            .also { idle() }
    }

    /**
     * FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", and
     * position 1 is the Available tab.
     */
    private fun UseTicketsActivity.available(): Fragment =
        supportFragmentManager.findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + 1)!!

    private fun Fragment.panel(): View = requireView().findViewById(R.id.ll_ticket_storage)

    private fun Fragment.rows(): Int = requireView().findViewById<RecyclerView>(R.id.available_tickets_recycler_view).adapter!!.itemCount

    /**
     * A nullable cast, so assertNull holds when no dialog has shown since the last
     * ShadowDialog.reset.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    @Test
    fun theTutorialShowsAfterEachLaunchUntilGotIt() {
        backend.session("kim@example.org")
        val state = backend.server.state()
        state.issuePass("kim@example.org", state.addPassProduct("Day pass", 0, 24 * 3600).uuid)
        var tab = launch().available()
        // Waits for the pass to load before checking the panel, because the panel's state is
        // checked after the list has filled.
        AppBackend.waitFor { tab.rows() == 1 }
        assertEquals(View.VISIBLE, tab.panel().visibility)

        // Both buttons close the panel and reload the passes from the server.
        state.issuePass("kim@example.org", state.addPassProduct("Week pass", 0, 0).uuid)
        // The Week pass is issued before the click, so a count that goes from 1 to 2 proves the
        // button made a fresh fetch.
        tab.requireView().findViewById<View>(R.id.btn_show_me_later).performClick()
        assertEquals(View.GONE, tab.panel().visibility)
        AppBackend.waitFor { tab.rows() == 2 }

        // A new launch shows the panel again, so "Show me later" does not stop it for good.
        tab = launch().available()
        AppBackend.waitFor { tab.rows() == 2 }
        assertEquals(View.VISIBLE, tab.panel().visibility)
        state.issuePass("kim@example.org", state.addPassProduct("Month pass", 0, 0).uuid)
        tab.requireView().findViewById<View>(R.id.btn_got_it).performClick()
        assertEquals(View.GONE, tab.panel().visibility)
        AppBackend.waitFor { tab.rows() == 3 }

        // After "Got it", a further launch leaves the panel hidden.
        assertEquals(View.GONE, launch().available().panel().visibility)
    }

    @Test
    fun theRatingPopupShowsOnceTheLaunchesAndDaysAreReached() {
        backend.session("lou@example.org")
        // A first launch with the default record brings up no popup.
        launch()
        assertNull(latestDialog())

        // The configured numbers: 5 launches, and a day since the counting began.
        val helper = RatingAndFeedBackHelper(backend.app)
        val twoDaysAgo = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -2) }
        // The record restarts the counting two days back with no popups shown, so the two launches
        // that follow must bring the counts up to the configured numbers, and only the second one
        // shows the popup.
        helper.setAppRatingFeedback(AppRatingAndFeedBack(ApiUtility.getSFromCalendar(twoDaysAgo), 0, 3, ""))
        launch()
        assertNull(latestDialog())
        launch()
        val popup = latestDialog()!!
        assertEquals("Enjoying Tallato Transit", popup.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        popup.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        // Dismissing with the neutral button still leaves one popup counted in the stored record.
        assertEquals(1, helper.getAppRatingFeedback().noOfPopUpShown)

        // The next popup waits a day from this one.
        ShadowDialog.reset()
        launch()
        assertNull(latestDialog())

        // Once the configured 3 popups have shown in this window, no more show.
        helper.setAppRatingFeedback(AppRatingAndFeedBack(ApiUtility.getSFromCalendar(twoDaysAgo), 3, 5, ApiUtility.getSFromCalendar(twoDaysAgo)))
        launch()
        assertNull(latestDialog())
    }
}
