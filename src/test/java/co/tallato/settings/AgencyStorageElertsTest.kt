/*
 * Exercises two screens against the server held by AppBackend. The first test covers agency
 * selection: with no agencies the screen finishes with result 120. With two agencies it lists
 * them, and tapping one finishes with 110, returns its UUID and name, and stores them in
 * SharedPrefHelper. The second test opens the Elerts bottom sheet from the tickets home and
 * follows three buttons. Report starts the SDK screen for a result and shows a thank-you. View
 * alerts starts the SDK screen with a title. Call opens a prompt.
 */
package co.tallato.settings

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import co.tallato.AppBackend
import co.tallato.helpers.SharedPrefHelper
import co.tallato.select_agency.SelectAgencyActivity
import co.tallato.splash.SplashScreenActivity
import co.tallato.use_tickets.TicketTabs
import co.tallato.use_tickets.UseTicketsActivity
import com.elerts.ecsdk.ui.ECUISDK
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.octa.tallato.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Select agency (the server's agencies; the choice is kept and returned) and the Elerts sheet
 * from the tickets home, on the stand-in of the Elerts SDK.
 */
@RunWith(RobolectricTestRunner::class)
class AgencyStorageElertsTest {

    /**
     * A fresh backend per test, so agencies and sessions never carry over.
     */
    private val backend = AppBackend()

    @After
    fun tearDown() = backend.stop()

    /**
     * Advancing the clock by 50 ms also runs delayed posts, which a plain idle would leave queued.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    @Test
    fun selectAgencyListsTheServersAgenciesAndReturnsAndKeepsTheChoice() {
        // No agency: the screen answers 120 and closes.
        val none = Robolectric.buildActivity(SelectAgencyActivity::class.java).setup().get()
        // The screen finishes only after the server's empty answer arrives, so each poll drains
        // the looper before checking.
        AppBackend.waitFor { idle(); none.isFinishing }
        assertEquals(120, shadowOf(none).resultCode)

        // addAgency returns the agency's id, which the result intent and the stored choice must
        // echo.
        backend.server.state().addAgency("North Transit")
        val south = backend.server.state().addAgency("South Lines")
        val screen = Robolectric.buildActivity(SelectAgencyActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.agencyRecyclerView)
        // The adapter fills after the server replies; one more idle afterwards lets the rows be
        // bound before they are fetched by position.
        AppBackend.waitFor { idle(); list.adapter?.itemCount == 2 }
        idle()
        val rows = (0 until 2).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        // Rows must appear in the order the agencies were added.
        assertEquals(listOf("North Transit", "South Lines"), rows.map { TicketTabs.texts(it).single() })
        rows[1].performClick()

        assertTrue(screen.isFinishing)
        assertEquals(110, shadowOf(screen).resultCode)
        // The chosen agency travels back in two extras, the UUID and the organization name.
        assertEquals(south, shadowOf(screen).resultIntent.getStringExtra("INTENT_KEY_AGENCY_UUID"))
        assertEquals("South Lines", shadowOf(screen).resultIntent.getStringExtra("INTENT_KEY_ORG_NAME"))
        val kept = SharedPrefHelper(backend.app)
        // The choice is also kept: a new SharedPrefHelper over the app reads back the same UUID
        // and name.
        assertEquals(south to "South Lines", kept.selectedAgencyUUID to kept.selectedAgencyName)
    }

    @Test
    fun theElertsSheetFromHomeReportsViewsAlertsAndCalls() {
        // A session must exist before the splash screen so that it starts the tickets home, whose
        // intent builds the home screen.
        backend.session("eli@example.org")
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        val home = Robolectric.buildActivity(UseTicketsActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        idle()
        // Reopens the sheet for every button so each step starts from a showing sheet, and fails
        // early if it did not open.
        fun sheetButton(id: Int): Button {
            home.findViewById<ImageButton>(R.id.elertsBottomSheet).performClick()
            val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
            assertTrue(sheet.isShowing)
            return sheet.findViewById(id)!!
        }

        // Report: the SDK's report screen opens for request 120; its answer shows the thank-you.
        sheetButton(R.id.reportBtn).performClick()
        // Finds the for-result start aimed at ECUISDK; its request code must be 120.
        val report = AppBackend.startedForResult(ECUISDK::class.java)
        assertEquals(120, report.requestCode)
        // The SDK activity is built from the request, and its calling activity is set before setup
        // so that it treats home as the caller.
        val sdk = Robolectric.buildActivity(ECUISDK::class.java, report.intent)
        shadowOf(sdk.get()).setCallingActivity(home.componentName)
        sdk.setup()
        // The SDK's own result code and intent are handed to home as the answer to the original
        // request, which leads to the thank-you dialog.
        shadowOf(home).receiveResult(report.intent, shadowOf(sdk.get()).resultCode, shadowOf(sdk.get()).resultIntent)
        idle()
        val thanks = ShadowDialog.getLatestDialog() as Dialog
        assertTrue(TicketTabs.texts(thanks.window!!.decorView).contains(home.getString(R.string.elert_report_success)))
        assertEquals(Activity.RESULT_OK, shadowOf(sdk.get()).resultCode)

        // View alerts: the SDK's screen under the title "View alerts".
        sheetButton(R.id.viewAlertsBtn).performClick()
        // The view-alerts start is found by its title extra rather than by class, then checked to
        // target ECUISDK.
        val alerts: Intent = AppBackend.started { it.getStringExtra("title") == "View alerts" }
        assertEquals(ECUISDK::class.java.name, alerts.component!!.className)

        // Call: the SDK's call prompt.
        sheetButton(R.id.callBtn).performClick()
        // Call shows an AlertDialog rather than starting a screen.
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
    }
}
