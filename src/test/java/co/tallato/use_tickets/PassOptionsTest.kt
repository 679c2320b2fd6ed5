/*
 * Drives the tickets home launched from the splash against the in-process backend: it opens a pass
 * row's more-dots sheet, clicks one option and checks both what the app shows and what the server
 * state records. Each test seeds products and issued passes into the state before launching, since
 * the tabs load their lists once the home starts. options finds the row by its first text, clicks
 * its dots and returns the latest dialog, and alertSoon waits for the result alert. Waits poll
 * through AppBackend.waitFor and idle the main looper so that posted UI work gets to run.
 */
package co.tallato.use_tickets

import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import co.tallato.AppBackend
import co.tallato.buy_tickets.BuyTicketsActivity
import co.tallato.sdk.Api.ApiUtility
import co.tallato.use_tickets.send_ticket_dialog.SendTicketToUserDialog
import com.google.android.material.textfield.TextInputLayout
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
import org.robolectric.shadows.ShadowDialog

/**
 * The options of a pass's more-dots sheet on the Available and History tabs: its details, sending
 * it to another user, moving it between this device and the cloud, the receipt mailed again, and
 * buying it again.
 */
@RunWith(RobolectricTestRunner::class)
class PassOptionsTest {

    /**
     * JUnit builds a new instance for each test, so every test gets its own backend and server
     * state, which tearDown stops.
     */
    private val backend = AppBackend()
    /**
     * The server-side record that tests seed before the launch and read back afterwards to check
     * effects such as a transfer, a device lock or a mail.
     */
    private val state = backend.server.state()

    @After
    fun tearDown() = backend.stop()

    /**
     * Runs the tasks already due on the main looper without moving the clock forward.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens the more-dots sheet of the pass labelled [label] in the tab's list. */
    private fun options(tab: Fragment, list: Int, label: String): Dialog {
        // Waits for the label first, because the list fills only after the tab has fetched its
        // passes, and a scan made earlier would find no rows.
        TicketTabs.showsSoon(tab, list) { label in it }
        // Walks row positions from 0 until a row's first text is the label; showsSoon has already
        // seen it, so a match comes before the positions pass the end of the list.
        val row = (0 until 100).first { TicketTabs.texts(TicketTabs.row(tab, list, it)).firstOrNull() == label }
        // row scrolls and lays out again, so the view clicked here is freshly bound and not one
        // kept from the search.
        TicketTabs.row(tab, list, row).findViewById<View>(R.id.more_dots).performClick()
        idle()
        // The sheet is whatever dialog Robolectric recorded last.
        return ShadowDialog.getLatestDialog()
    }

    /**
     * Also asserts the option is visible, because performClick would still fire on a hidden view
     * and the test would pass on an option the rider cannot see.
     */
    private fun Dialog.option(id: Int): TextView = findViewById<TextView>(id).also { assertEquals(View.VISIBLE, it.visibility) }

    /** The latest dialog, once it shows with an OK button (not a progress dialog). */
    private fun alertSoon(): AlertDialog {
        // Accepts only a showing AlertDialog with a visible OK button, so a progress dialog shown
        // while the request runs fails the cast or the button check and the poll keeps waiting.
        AppBackend.waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { it.isShowing && it.getButton(DialogInterface.BUTTON_POSITIVE)?.visibility == View.VISIBLE } == true }
        idle() // its buttons are bound once it has shown
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun theDetailsShowThePassAsTheServerKeepsIt() {
        backend.session("ida@example.org")
        // stops[0] and stops[1] become the product's origin and destination, which the details are
        // expected to join as "Main St / Harbor".
        val stops = state.addStoreFilter("origin", "From", null, "Main St", "Harbor").values
        // The salePrice of 250 is expected to show as "$2.50", and the 10 given here is the value
        // expected under remaining uses.
        val product = state.addPassProduct("Ride pass", 10, 3600).apply { salePrice = 250; origin = stops[0]; destination = stops[1] }
        val pass = state.issuePass("ida@example.org", product.uuid)
        val home = TicketTabs.launch()

        options(TicketTabs.tab(home, 1), R.id.available_tickets_recycler_view, "Ride pass").option(R.id.view_ticket_details).performClick()
        // Robolectric only records the intent the app started, so the details screen is built from
        // the home's next started intent.
        val details = Robolectric.buildActivity(TicketDetailsActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        idle()
        val text = { id: Int -> details.findViewById<TextView>(id).text.toString() }
        // Formats a server time string with the details screen's own date and time formats joined
        // by a space, so the expected text matches whatever those formats produce.
        val shown = { time: String -> ApiUtility.getCalendarFromS(time)!!.time.let { "${details.confHelper.dateDisplayFormat.format(it)} ${details.confHelper.timeDisplayFormat.format(it)}" } }
        assertEquals("Ride pass", text(R.id.labelName))
        assertEquals("Serial number: ${pass.serial}", text(R.id.ticketHeader))
        assertEquals("Main St / Harbor", text(R.id.orginDestination))
        assertEquals(shown(pass.orderItem["order_time_purchased"]!!), text(R.id.purchaseTimeValue))
        assertEquals(shown(pass.expirationDate), text(R.id.expiredTimeTextValue))
        assertEquals("$2.50", text(R.id.price))
        assertEquals("10", text(R.id.remainingUsesTextValue))
        assertEquals("Available", text(R.id.statusTag))
    }

    @Test
    fun aPassSentToAnotherUserLeavesTheList() {
        // Registers the recipient first, so an account exists for the address the pass is sent to.
        backend.register("jon@example.org", "secret-3")
        backend.session("kay@example.org")
        state.issuePass("kay@example.org", state.addPassProduct("Day pass", 0, 0).uuid)
        val home = TicketTabs.launch()
        val available = TicketTabs.tab(home, 1)

        options(available, R.id.available_tickets_recycler_view, "Day pass").option(R.id.send_ticket).performClick()
        idle()
        val dialog = (home.supportFragmentManager.findFragmentByTag("SendTicket") as SendTicketToUserDialog).requireDialog()
        val email = dialog.findViewById<EditText>(R.id.email)
        val send = dialog.findViewById<Button>(R.id.send)
        Thread.sleep(600) // the entry is read once typing has paused for half a second
        // An address with no part after the last dot is expected to set the layout error and leave
        // Send disabled.
        email.setText("jon@example")
        // Each poll sleeps 50 ms of real time, because the entry is read after a wall-clock pause
        // and idling the looper alone would not let that pause pass.
        AppBackend.waitFor { Thread.sleep(50); dialog.findViewById<TextInputLayout>(R.id.email_layout).error == "Please enter a valid email address" }
        assertFalse(send.isEnabled)
        email.setText("jon@example.org")
        AppBackend.waitFor { Thread.sleep(50); send.isEnabled }

        // The first click on Send only brings up an alert, and its OK button confirms the
        // transfer.
        send.performClick()
        alertSoon().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppBackend.waitFor { dialog.findViewById<TextView>(R.id.message).text == "The ticket was sent." }
        // The server must now list the pass under the recipient's account.
        assertEquals(listOf("Day pass"), state.passes("jon@example.org").map { it.labelName })
        send.performClick()
        TicketTabs.showsSoon(available, R.id.available_tickets_recycler_view) { "Day pass" !in it }
    }

    @Test
    fun aPassMovesToThisDeviceAndBackToTheCloud() {
        backend.session("lee@example.org")
        state.issuePass("lee@example.org", state.addPassProduct("Week pass", 0, 0).uuid)
        val available = TicketTabs.tab(TicketTabs.launch(), 1)

        // One option id serves both directions, and its text tells which way the pass will move.
        val toDevice = options(available, R.id.available_tickets_recycler_view, "Week pass").option(R.id.move_to_cloud)
        assertEquals("Move to this device", toDevice.text)
        toDevice.performClick()
        // A non-empty lockedToDevice on the server means the pass is now bound to this device.
        AppBackend.waitFor { state.passes("lee@example.org").single().lockedToDevice.isNotEmpty() }

        // Kept on this device, the pass is listed still, and (once the list has reloaded) offers the way back.
        lateinit var toCloud: TextView
        // Each try dismisses the sheet still open and reopens a new one, because the text is read
        // from a freshly opened sheet and only changes once the list has reloaded after the move.
        AppBackend.waitFor {
            ShadowDialog.getLatestDialog()?.dismiss()
            toCloud = options(available, R.id.available_tickets_recycler_view, "Week pass").option(R.id.move_to_cloud)
            toCloud.text == "Move to cloud"
        }
        toCloud.performClick()
        // An empty lockedToDevice means the pass is back in the cloud, and the list must still
        // show it as the only pass.
        AppBackend.waitFor { state.passes("lee@example.org").single().lockedToDevice.isEmpty() }
        TicketTabs.showsSoon(available, R.id.available_tickets_recycler_view) { it == listOf("Week pass") }
    }

    @Test
    fun theReceiptIsMailedAgainFromAvailableAndFromHistory() {
        backend.session("mia@example.org")
        state.issuePass("mia@example.org", state.addPassProduct("Day pass", 0, 0).uuid)
        // A validSeconds of 0 issues a pass that is already over, so it is listed on History (tab
        // 2) and not on Available.
        state.issuePass("mia@example.org", state.addPassProduct("Old pass", 0, 0).apply { validSeconds = 0 }.uuid)
        val home = TicketTabs.launch()

        // Each triple is a tab position, that tab's list id and the label of the pass it shows.
        for ((tab, list, label) in listOf(Triple(1, R.id.available_tickets_recycler_view, "Day pass"), Triple(2, R.id.historyTicketsRecyclerView, "Old pass"))) {
            options(TicketTabs.tab(home, tab), list, label).option(R.id.resend_receipt).performClick()
            val result = alertSoon()
            assertEquals("The receipt was sent to your email address.", result.findViewById<TextView>(android.R.id.message)!!.text.toString())
            // Dismissed so that the next alertSoon cannot match this alert, which would still be
            // showing.
            result.dismiss()
        }
        // Exactly one receipt mail per click, both sent to the rider's own address.
        assertEquals(listOf("mia@example.org", "mia@example.org"), state.sentMails().filter { it.kind == "receipt" }.map { it.to })
    }

    @Test
    fun buyAgainOpensTheStoreWithTheProduct() {
        backend.session("ned@example.org")
        val stops = state.addStoreFilter("origin", "From", null, "Main St", "Harbor").values
        val product = state.addPassProduct("Ride pass", 10, 3600).apply { origin = stops[0]; destination = stops[1] }
        state.issuePass("ned@example.org", product.uuid)
        val home = TicketTabs.launch()

        options(TicketTabs.tab(home, 1), R.id.available_tickets_recycler_view, "Ride pass").option(R.id.repurchase).performClick()
        // Buy again starts the store, and the test reads that intent from the home without
        // launching the store.
        val store = shadowOf(home).nextStartedActivity
        assertEquals(BuyTicketsActivity::class.java.name, store.component!!.className)
        assertEquals(product.uuid, store.getStringExtra("product_uuid_repurchase"))
        // The extras carry both filter uuids and both short names, in that order, taken from the
        // stops set on the product.
        assertEquals(listOf(stops[0].uuid, stops[1].uuid, "Main St", "Harbor"),
            listOf("filter_uuid_origin", "filter_uuid_dest", "origin_short_name", "dest_short_name").map { store.getStringExtra(it) })
        assertEquals(product.organizationUuid, store.getStringExtra("child_org_uuid"))
        // The extras also name the source of the purchase, the tab it came from and the product's
        // label.
        assertEquals(listOf("repurchase", "available", "Ride pass"), listOf("origin", "fragment_type", "product_name").map { store.getStringExtra(it) })
        assertTrue(store.getBooleanExtra("repurchase", false))
    }
}
