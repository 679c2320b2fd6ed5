/*
 * Drives attaching unattached passes to cards and moving a pass between cards, through the card
 * menu, against an AppBackend whose server state the tests seed and then read back. A session for
 * one rider opens when the test instance is built, so every seeded card and pass belongs to that
 * account. The helpers poll through AppBackend.waitFor: rowSoon scrolls a list row by row until a
 * row shows the wanted text, and dialogSoon waits for a showing dialog. select taps an unattached
 * pass and returns the attach button. Passes carry rider types through fare category ids, and the
 * attach rules are checked against the cards' fare categories.
 */
package co.tallato.manage

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import co.tallato.AppBackend
import co.tallato.manage.transfer_pass.TransferPassActivity
import co.tallato.manage.transfer_pass.TransferPassFragment
import co.tallato.manage.unattach_passes.UnattachedPassesActivity
import co.tallato.use_tickets.TicketTabs
import co.tallato.manage.CardMenu.opened
import co.tallato.manage.CardMenu.openCard
import co.tallato.manage.CardMenu.tap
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
 * Passes and cards from a card's menu: unattached passes put on a card (rider types permitting),
 * and a pass moved from one card to another.
 */
@RunWith(RobolectricTestRunner::class)
class PassesOnCardsTest {
    private val backend = AppBackend()
    private val state = backend.server.state()
    /**
     * The session opens as the field initialises, before any test body runs. Every seeded card and
     * pass is issued to this address.
     */
    private val email = "kim@example.org".also { backend.session(it) }

    @After
    fun tearDown() = backend.stop()

    /**
     * Runs all work queued on the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** From the home's drawer, "My cards", the card with this nickname, its menu's row with this title: the screen it opens. */
    private fun <A : Activity> fromCardMenu(nickname: String, title: String, screen: Class<A>): Pair<ManageCardsActivity, A> =
        CardMenu.myCards().let { cards -> cards.openCard(nickname); cards.tap(title); cards to cards.opened(screen).first }

    /** The row of the list that shows [text], once it does, scrolled into view. */
    private fun rowSoon(list: RecyclerView, text: String): View {
        var row: View? = null
        AppBackend.waitFor {
            idle()
            // RecyclerView binds only rows near the viewport, so each position is scrolled to and
            // the looper idled before its view holder is read. firstOrNull stops at the first
            // match.
            row = (0 until (list.adapter?.itemCount ?: 0)).asSequence().map {
                list.scrollToPosition(it)
                idle()
                list.findViewHolderForAdapterPosition(it)?.itemView
            }.firstOrNull { TicketTabs.texts(it).contains(text) }
            // A null row makes waitFor try again after more looper work, so a list still loading
            // is not a failure.
            row != null
        }
        // Non-null here, because waitFor returned only when a row was found.
        return row!!
    }

    private fun dialogSoon(): AlertDialog {
        // Only a dialog that is showing counts; the latest one may have been dismissed already.
        AppBackend.waitFor { idle(); ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /**
     * The body text sits in the platform's message view.
     */
    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** Taps the unattached pass of this name; the attach button. */
    private fun UnattachedPassesActivity.select(name: String): Button {
        // A rider taps a while after the list came (and than the last tap).
        Thread.sleep(20)
        // Moves the main looper's clock forward by the same 20 ms that the real sleep waited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        // The tap goes to the row's card view, which is what toggles the selection. Tapping a
        // selected pass again clears it.
        rowSoon(findViewById(R.id.unAttachedPassRecyclerView), name).findViewById<View>(R.id.card).performClick()
        idle()
        // The attach button's label counts the selected passes, as in "Attach (1)".
        return findViewById(R.id.displayButton)
    }

    private fun passFor(name: String, vararg fareCategoryIds: String) {
        // The product is restricted to the given fare category ids, and one pass of it is issued
        // to the rider unattached.
        val product = state.addPassProduct(name, 1, 0)
        state.setRiderTypes(product.uuid, *fareCategoryIds)
        state.issuePass(email, product.uuid)
    }

    @Test
    fun aRiderAttachesAnUnattachedPassToACardAndIsLedToTheCard() {
        // The card's fare category is set on the server object after issue, to "1", which matches
        // the pass's rider type.
        val commute = state.issueFareMedium(email, "Commute", 0, false).also { it.fareCategory = state.fareCategory("1") }
        passFor("Day pass", "1")
        val (_, screen) = fromCardMenu("Commute", "Attach passes", UnattachedPassesActivity::class.java)
        val attach = screen.select("Day pass")
        // One selected pass makes the button visible and labels it with the count 1.
        assertEquals(View.VISIBLE to "Attach (1)", attach.visibility to attach.text.toString())
        attach.performClick()
        idle()
        // Attaching goes through a second list of the rider's cards; picking one asks for
        // confirmation.
        rowSoon(screen.findViewById(R.id.fareMediumRecyclerView), "Commute").performClick()
        val confirm = dialogSoon()
        assertEquals("Attach the selected tickets to Commute?", confirm.message())
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppBackend.waitFor { idle(); TicketTabs.texts(screen.findViewById(R.id.container)).contains("Tickets attached") }
        // The pass moved onto the card on the server and left the unattached passes.
        assertEquals(listOf("Day pass"), state.fareMedia(email).single().fares.map { it.passName })
        assertTrue(state.passes(email).isEmpty())

        screen.findViewById<Button>(R.id.emptyStateButton).performClick()
        val cards = shadowOf(screen).nextStartedActivity
        // The empty-state button opens the cards screen focused on the card the pass went to.
        assertEquals(ManageCardsActivity::class.java.name to commute.fareMediumId,
            cards.component!!.className to cards.getStringExtra("fareMediumIdToFocus"))
    }

    @Test
    fun passesAttachOnlyWithARiderTypeInCommonAndOnlyToACardOfThatType() {
        state.issueFareMedium(email, "Adult card", 0, false).fareCategory = state.fareCategory("1")
        state.issueFareMedium(email, "Reduced card", 0, false).fareCategory = state.fareCategory("2")
        passFor("Adult pass", "1")
        passFor("Reduced pass", "2")
        passFor("Any rider pass", "1", "2")
        val (_, screen) = fromCardMenu("Adult card", "Attach passes", UnattachedPassesActivity::class.java)
        val mismatch = screen.getString(R.string.attach_passes_dialog_error_rider_type_mismatch)

        // Selections toggle. After this line Adult is selected; adding Reduced pairs type 1 with
        // type 2, and tapping attach reports the mismatch.
        screen.select("Adult pass")
        screen.select("Reduced pass").performClick()
        assertEquals(mismatch, dialogSoon().message())
        dialogSoon().dismiss()
        // Three passes: the first two share "Reduced fare", the third has none of it.
        screen.select("Adult pass")
        screen.select("Any rider pass")
        screen.select("Adult pass").performClick()
        assertEquals(mismatch, dialogSoon().message())
        dialogSoon().dismiss()

        // "Any rider pass" and "Reduced pass" share "Reduced fare": only the reduced card takes them.
        val attach = screen.select("Adult pass")
        assertEquals("Attach (2)", attach.text.toString())
        attach.performClick()
        idle()
        rowSoon(screen.findViewById(R.id.fareMediumRecyclerView), "Adult card").performClick()
        // Both passes are allowed, but the Adult card is of type 1, so that card is refused.
        assertEquals(screen.getString(R.string.attach_passes_dialog_body_invalid_selection), dialogSoon().message())
        dialogSoon().dismiss()
        rowSoon(screen.findViewById(R.id.fareMediumRecyclerView), "Reduced card").performClick()
        assertEquals("Attach the selected tickets to Reduced card?", dialogSoon().message())
    }

    @Test
    fun aRiderMovesAPassFromOneCardToAnother() {
        val commute = state.issueFareMedium(email, "Commute", 0, false)
        // Gives the Commute card one pass to move.
        state.addFare(commute.uuid, "pass_activation", "Day pass", 500)
        val spare = state.issueFareMedium(email, "Spare", 0, false)
        val (cards, screen) = fromCardMenu("Commute", "Move a pass to another card", TransferPassActivity::class.java)
        assertEquals("Move a pass to another card", screen.supportActionBar!!.title)

        rowSoon(screen.findViewById(R.id.recyclerViewCards), "Day pass").performClick()
        idle()
        // The target card is picked in a bottom sheet held by TransferPassFragment's child
        // fragment manager, not by the activity.
        val sheet = screen.supportFragmentManager.fragments.filterIsInstance<TransferPassFragment>().single().childFragmentManager.fragments.filterIsInstance<FareMediumSelectionBottomSheet>().single()
        assertEquals("Move the pass to", sheet.binding.titleText.text.toString())
        rowSoon(sheet.binding.fareMediumRecyclerView, "Spare").performClick()
        val confirm = dialogSoon()
        assertEquals("Move Day pass to Spare?", confirm.message())
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The test reads index 1 as Spare and index 0 as Commute. The wait ends once the pass
        // shows on Spare on the server.
        AppBackend.waitFor { idle(); state.fareMedia(email)[1].fares.map { it.passName } == listOf("Day pass") }
        assertTrue(state.fareMedia(email)[0].fares.isEmpty())
        val done = dialogSoon()
        assertEquals("Day pass is now on Spare.", done.message())
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The moved-to card's id is handed back so the cards screen can focus on it.
        assertEquals(spare.fareMediumId, shadowOf(screen).resultIntent.getStringExtra("fareMediumIdToFocus"))
        // Confirming the done dialog finishes the screen.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aPassMovedToACardWithNoNicknameNamesTheCardByItsNumber() {
        val commute = state.issueFareMedium(email, "Commute", 0, false)
        state.addFare(commute.uuid, "pass_activation", "Day pass", 500)
        // A null nickname makes the card's row and the done message fall back to its printed card
        // number.
        val unnamed = state.issueFareMedium(email, null, 0, false)
        val (_, screen) = fromCardMenu("Commute", "Move a pass to another card", TransferPassActivity::class.java)
        rowSoon(screen.findViewById(R.id.recyclerViewCards), "Day pass").performClick()
        idle()
        val sheet = screen.supportFragmentManager.fragments.filterIsInstance<TransferPassFragment>().single().childFragmentManager.fragments.filterIsInstance<FareMediumSelectionBottomSheet>().single()
        // The row label comes from the fare_medium_id string, formatted with the printed number.
        rowSoon(sheet.binding.fareMediumRecyclerView, screen.getString(R.string.fare_medium_id, unnamed.printedCardNumber)).performClick()
        dialogSoon().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppBackend.waitFor { idle(); state.fareMedia(email)[1].fares.isNotEmpty() }
        assertEquals("Day pass is now on ${unnamed.printedCardNumber}.", dialogSoon().message())
    }

    @Test
    fun theCardsSheetClosesWhenTheScreenIsMadeAgain() {
        val commute = state.issueFareMedium(email, "Commute", 0, false)
        state.addFare(commute.uuid, "pass_activation", "Day pass", 500)
        state.issueFareMedium(email, "Spare", 0, false)
        val cards = CardMenu.myCards().apply { openCard("Commute"); tap("Move a pass to another card") }
        // The intent the menu started is replayed through a controller, which keeps hold of the
        // activity so it can be recreated.
        val screen = Robolectric.buildActivity(TransferPassActivity::class.java, shadowOf(cards).nextStartedActivityForResult.intent).setup()
        rowSoon(screen.get().findViewById(R.id.recyclerViewCards), "Day pass").performClick()
        idle()
        // Turned with the sheet open, the screen is made again: the sheet then has no cards to offer, and closes.
        screen.recreate()
        idle()
        val passes = screen.get().supportFragmentManager.fragments.filterIsInstance<TransferPassFragment>().single()
        // After recreation the passes fragment exists once more, but without the cards sheet.
        assertTrue(passes.childFragmentManager.fragments.none { it is FareMediumSelectionBottomSheet })
    }
}
