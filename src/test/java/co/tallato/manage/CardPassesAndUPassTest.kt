/*
 * Drives the card menu's pass list and U-Pass screens against a local backend, reaching each
 * screen through the CardMenu helpers: drawer, My cards, the card, a menu row. Each test first
 * seeds the server state with a session, a card, and fares or institutions. It then taps views and
 * polls the paused main looper with AppBackend.waitFor until the screen or the server state shows
 * the outcome. A setting changed on the shared SDK configuration is undone through the restore
 * list, which tearDown runs before stopping the backend. tapRow, dialog and says are the shared
 * ways the tests find a list row, the latest alert and text on screen.
 */
package co.tallato.manage

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import co.tallato.AppBackend
import co.tallato.manage.available_passes.AvailablePassesActivity
import co.tallato.manage.upass.UPassValidationActivity
import co.tallato.sdk.TallatoSDK
import co.tallato.sdk.model.config.NativeV3Configuration
import co.tallato.use_tickets.TicketTabs
import com.google.android.material.textfield.TextInputLayout
import co.tallato.manage.CardMenu.opened
import co.tallato.manage.CardMenu.openCard
import co.tallato.manage.CardMenu.tap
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

/** A card's passes, activated through their deep link, and a U-Pass put on a card, from the card's menu. */
@RunWith(RobolectricTestRunner::class)
class CardPassesAndUPassTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own backend and
     * server state.
     */
    private val backend = AppBackend()
    private val state = backend.server.state()
    private val email = "kim@example.org"
    /**
     * Undo actions for changes a test makes to shared SDK configuration objects, which would
     * otherwise leak into later tests.
     */
    private val restore = mutableListOf<() -> Unit>()

    @After
    fun tearDown() {
        // The restores run before the backend stops, in the order they were added.
        restore.forEach { it() }
        backend.stop()
    }

    /**
     * Runs every task already queued on the paused main looper, without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Scrolls the list [id] of [activity] to its row showing [text] and taps the row (or its view [viewId]). */
    private fun tapRow(activity: Activity, id: Int, text: String, viewId: Int = View.NO_ID) {
        // Set inside the waitFor block and read after it, so it is a var rather than a value the
        // block returns.
        var row: View? = null
        AppBackend.waitFor {
            idle()
            val list = activity.findViewById<RecyclerView?>(id)
            // Before the list exists its count falls back to 0 and the poll retries. Each position
            // is scrolled to and idled so that a view holder is bound; a position still not laid
            // out gives null and is skipped.
            row = (0 until (list?.adapter?.itemCount ?: 0)).map { list!!.scrollToPosition(it); idle(); list.findViewHolderForAdapterPosition(it)?.itemView }
                .firstOrNull { it != null && TicketTabs.texts(it).contains(text) }
            row != null
        }
        (if (viewId == View.NO_ID) row!! else row!!.findViewById(viewId)).performClick()
        idle()
    }

    /** From the home's drawer: My cards, the card [nickname], its menu item [item]; the screen that item opens. */
    private fun <A : Activity> fromCardMenu(nickname: String, item: String, screen: Class<A>): A =
        CardMenu.myCards().run { openCard(nickname); tap(item); opened(screen).first }

    /**
     * The last dialog Robolectric saw shown, cast to the AppCompat AlertDialog; any other kind of
     * dialog fails the cast.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * The !! makes the test fail at once if the dialog has no standard message view.
     */
    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    /**
     * True when the text is among the texts TicketTabs collects from the activity's whole window.
     */
    private fun Activity.says(text: String) = TicketTabs.texts(window.decorView).contains(text)

    @Test
    fun aRiderActivatesAPassOnACardAndItsLinkOpens() {
        backend.session(email)
        // The third argument is an amount in cents, so this card holds nothing: elsewhere 1250 is
        // shown as "$12.50".
        val card = state.issueFareMedium(email, "Commute", 0, false)
        // A price of 500 shows as "$5.00" further down. The deep link is what activation is
        // expected to open.
        val day = state.addFare(card.uuid, "pass", "Day pass", 500).apply { deeplinkUrl = "https://rides.example.org/day" }
        // An expired pass stays listed, and tapping its activate button only shows the expired
        // message.
        state.addFare(card.uuid, "pass", "Old pass", 300).status = "EXPIRED"

        val passes = fromCardMenu("Commute", "Passes on this card", AvailablePassesActivity::class.java)
        assertEquals("Passes on this card", passes.supportActionBar!!.title)
        tapRow(passes, R.id.recyclerViewFares, "Old pass", R.id.btn_activate)
        assertEquals(passes.getString(R.string.fare_medium_popup_pass_expired), dialog().message())
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Activating the day pass shows a confirmation dialog while the list still shows its name
        // and price.
        tapRow(passes, R.id.recyclerViewFares, "Day pass", R.id.btn_activate)
        assertTrue(TicketTabs.texts(passes.findViewById(R.id.recyclerViewFares)).containsAll(listOf("Day pass", "$5.00")))
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var opened: Intent? = null
        // Drains started activities until a VIEW intent turns up; other intents met on the way are
        // consumed and dropped. The sequence ends when nextStartedActivity returns null, so the
        // poll retries.
        AppBackend.waitFor { idle(); opened = generateSequence { shadowOf(passes).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }; opened != null }
        assertEquals(day.deeplinkUrl, opened!!.dataString)
        // After activation the list reloads: the active pass leaves it and the expired one stays.
        AppBackend.waitFor { idle(); !passes.says("Day pass") && passes.says("Old pass") }
        // single() also checks that the rider still has exactly one card on the server.
        assertEquals("Day pass", state.fareMedia(email).single().activeFare.passName)
    }

    @Test
    fun aCardGetsTheUPassOfTheRidersOnlyInstitution() {
        backend.session(email)
        val card = state.issueFareMedium(email, "Commute", 0, false)
        // The rider belongs to one institution with an empty code, and no code is required by
        // default. The screen links straight away, with no list to pick from.
        state.addInstitutionMember(state.addInstitution("North College"), email, "")

        val upass = fromCardMenu("Commute", "U-Pass", UPassValidationActivity::class.java)
        AppBackend.waitFor { idle(); upass.says(upass.getString(R.string.upass_validation_success_title)) }
        assertEquals("North College", state.uPassOn(card.uuid))
        // The success screen's button finishes with RESULT_OK and names the card for the card list
        // to focus.
        upass.findViewById<Button>(R.id.emptyStateButton).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(upass).resultCode)
        assertEquals(card.fareMediumId, shadowOf(upass).resultIntent.getStringExtra("fareMediumIdToFocus"))
    }

    @Test
    fun withARegistrationCodeRequiredTheRiderPicksAnInstitutionAndEntersTheirCode() {
        val conf = TallatoSDK.SDKUtility.getConf().clients.customerMobile
        // The flag is private, so it is reached by reflection on the shared configuration object.
        // The restore step sets it back to false.
        val required = NativeV3Configuration::class.java.getDeclaredField("upassRegistrationCodeRequired").apply { isAccessible = true }
        required.set(conf, true)
        restore += { required.set(conf, false) }
        backend.session(email)
        val card = state.issueFareMedium(email, "Commute", 0, false)
        state.addInstitution("South Institute")
        // Two institutions, but the rider is a member only of the second one, under this code.
        state.addInstitutionMember(state.addInstitution("North College"), email, "N-42")

        val upass = fromCardMenu("Commute", "U-Pass", UPassValidationActivity::class.java)
        val code = upass.findViewById<EditText>(R.id.editTextRegistrationCode)
        val codeLayout = upass.findViewById<TextInputLayout>(R.id.registrationCodeLayout)
        val register = upass.findViewById<Button>(R.id.registerBtn)
        // Types the code, taps register, and polls until the given screen condition holds.
        fun submit(text: String, until: () -> Boolean) {
            code.setText(text)
            register.performClick()
            AppBackend.waitFor { idle(); until() }
        }
        tapRow(upass, R.id.recyclerView, "South Institute")
        assertEquals("South Institute", upass.supportActionBar!!.title)
        // The rider is not a member of this institution, so any code gets the not-eligible
        // message.
        submit("S-1") { upass.says(upass.getString(R.string.upass_validation_not_eligible_message)) }
        // From not-eligible, the button goes back to the institution list instead of finishing the
        // screen.
        upass.findViewById<Button>(R.id.emptyStateButton).performClick()
        assertFalse(upass.isFinishing)

        tapRow(upass, R.id.recyclerView, "North College")
        // An empty code is rejected on the screen with the invalid-code error.
        submit("") { codeLayout.error?.toString() == upass.getString(R.string.upass_invalid_code_message) }
        // A wrong code gets the same error. Waiting for the loading text to go too makes sure the
        // server's answer has arrived before the state is checked.
        submit("N-41") { codeLayout.error?.toString() == upass.getString(R.string.upass_invalid_code_message) && !upass.says(upass.getString(R.string.loading)) }
        assertEquals(null, state.uPassOn(card.uuid))
        submit("N-42") { upass.says(upass.getString(R.string.upass_validation_success_title)) }
        assertEquals("North College", state.uPassOn(card.uuid))

        // A second screen built from the same intent, for a card that already has the U-Pass.
        // Registering again shows the already-linked title and a message naming the institution.
        val again = Robolectric.buildActivity(UPassValidationActivity::class.java, upass.intent).setup().get()
        tapRow(again, R.id.recyclerView, "North College")
        again.findViewById<EditText>(R.id.editTextRegistrationCode).setText("N-42")
        again.findViewById<Button>(R.id.registerBtn).performClick()
        AppBackend.waitFor { idle(); again.says(again.getString(R.string.upass_account_already_linked_title)) }
        assertTrue(again.says("This card already has the U-Pass of North College"))
    }
}
