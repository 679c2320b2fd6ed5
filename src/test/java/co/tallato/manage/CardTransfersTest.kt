/*
 * Drives the virtual-card and balance transfer screens against a local backend, with card amounts
 * seeded in cents. Each screen is built directly or from the intent the screen before it started.
 * Cards are chosen in a popup list through choose, and the test waits for the success empty state
 * before checking the server's card objects. The configuration change made by CardWallet.configure
 * is undone through restore in tearDown, before the backend stops.
 */
package co.tallato.manage

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import co.tallato.AppBackend
import co.tallato.transfer_balance.TransferBalanceActivity
import co.tallato.transfer_virtual_card.TransferVirtualCardActivity
import co.tallato.use_tickets.TicketTabs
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
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Moving a virtual card to this phone, and balance between cards. */
@RunWith(RobolectricTestRunner::class)
class CardTransfersTest {
    private val backend = AppBackend()
    private val state = backend.server.state()
    /**
     * Undo actions for configuration changes; tearDown runs them before stopping the backend.
     */
    private val restore = mutableListOf<() -> Unit>()
    private val email = "kim@example.org"

    @After
    fun tearDown() {
        restore.forEach { it() }
        backend.stop()
    }

    /**
     * idleFor runs every task due within the given time after moving the clock forward. With the
     * default 0 it only runs tasks due now.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Opens the card list from [opener] and taps the row of the card with this nickname. */
    private fun choose(opener: View, nickname: String) {
        opener.performClick()
        // The card picker opens as a popup window on the application, so its list is taken from
        // the latest popup window rather than from the activity.
        val list = shadowOf(backend.app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.recyclerViewCards)
        // The popup's rows are laid out only after the looper runs, so the test polls until it has
        // children.
        AppBackend.waitFor { idle(); list.childCount > 0 }
        (0 until list.childCount).map { list.getChildAt(it) }.first { TicketTabs.texts(it).contains(nickname) }.performClick()
        // Moves the clock 250 ms so that work posted with a delay after the pick has run before
        // the screen is read.
        idle(250)
    }

    @Test
    fun aRiderMovesAVirtualCardFromAnotherPhoneFromTheEmptyWallet() {
        // Switches on the wallet rows so that the home shows the card wallet with its transfer
        // button.
        CardWallet.configure(restore)
        backend.session(email)
        // The card is virtual but bound to another device, which is what makes the wallet offer to
        // move it here.
        val card = state.issueFareMedium(email, "Phone card", 500, true).apply { device = "another-phone" }

        val wallet = CardWallet.open()
        val button = wallet.requireView().findViewById<Button>(R.id.transferVirtualCardButton)
        AppBackend.waitFor { button.visibility == View.VISIBLE }
        button.performClick()
        idle()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(wallet.getString(R.string.msg_transfer_virtual_card_alert), confirm.findViewById<TextView>(android.R.id.message)!!.text.toString())
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The wallet started the transfer screen for a result; the same intent is later handed
        // back to the wallet.
        val started = AppBackend.startedForResult(TransferVirtualCardActivity::class.java)
        val transfer = Robolectric.buildActivity(TransferVirtualCardActivity::class.java, started.intent).setup().get()
        idle()

        // Tapping transfer before a card is picked only shows a toast asking for one.
        transfer.findViewById<Button>(R.id.buttonTransfer).performClick()
        assertEquals(transfer.getString(R.string.select_card_to_transfer), ShadowToast.getTextOfLatestToast())
        choose(transfer.findViewById(R.id.textCardSelection), "Phone card")
        // The picked card is shown as its nickname followed by its printed number.
        assertEquals("Phone card ${card.printedCardNumber}", transfer.text(R.id.textSelectedCard))
        transfer.findViewById<Button>(R.id.buttonTransfer).performClick()
        AppBackend.waitFor { idle(); transfer.findViewById<View?>(R.id.emptyStateDescription)?.isShown == true }
        assertEquals(transfer.getString(R.string.msg_transfer_card_success), transfer.text(R.id.emptyStateDescription))
        // The server's card object has been updated in place and now reports 2 transfers left.
        assertEquals(2, card.remainingTransferCount)
        transfer.findViewById<Button>(R.id.emptyStateButton).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(transfer).resultCode)

        // Delivers the result back to the wallet's activity, which then reloads and lists the
        // moved card.
        shadowOf(wallet.requireActivity()).receiveResult(started.intent, Activity.RESULT_OK, null)
        CardWallet.cardsSoon(wallet) { cards -> cards.size == 1 && cards[0].contains("Phone card") }
    }

    @Test
    fun aRiderMovesBalanceToAnotherCardFromTheCardMenu() {
        backend.session(email)
        val commute = state.issueFareMedium(email, "Commute", 1250, false)
        val spare = state.issueFareMedium(email, "Spare", 0, false)
        // Built directly, without the drawer; the test waits until both seeded cards are laid out
        // as rows.
        val cards = Robolectric.buildActivity(ManageCardsActivity::class.java).setup().get()
        lateinit var rows: List<View>
        AppBackend.waitFor {
            idle()
            val list = cards.findViewById<RecyclerView?>(R.id.recyclerViewCards)
            rows = (0 until (list?.childCount ?: 0)).map { list!!.getChildAt(it) }
            rows.size == 2
        }
        rows.first { TicketTabs.texts(it).contains("Commute") }.performClick()
        lateinit var menu: RecyclerView
        // The menu's list appears once the card's screen is shown. Only rows already laid out are
        // searched, so "Transfer balance" must be among the first visible rows.
        AppBackend.waitFor { idle(); menu = cards.findViewById(R.id.recyclerViewCardMenu) ?: return@waitFor false; menu.childCount > 0 }
        (0 until menu.childCount).map { menu.getChildAt(it) }.first { TicketTabs.texts(it).contains("Transfer balance") }
            .findViewById<View>(R.id.linearLayoutFareMediaCardDetailsItem).performClick()
        val started = shadowOf(cards).nextStartedActivityForResult
        assertEquals(TransferBalanceActivity::class.java.name, started.intent.component!!.className)

        val screen = Robolectric.buildActivity(TransferBalanceActivity::class.java, started.intent).setup().get()
        // The card tapped in the list comes preselected as the source, with 1250 cents shown as
        // $12.50.
        AppBackend.waitFor { idle(); screen.text(R.id.fromCardName).startsWith("Commute") }
        assertEquals("Transfer balance" to "$12.50", screen.supportActionBar!!.title to screen.text(R.id.fromCardBalanceValue))
        choose(screen.findViewById(R.id.toCardName), "Spare")
        screen.findViewById<EditText>(R.id.transferAmount).setText("$5.00")
        // The new balance of the chosen card: Spare's 0 plus the 500 typed gives $5.00.
        assertEquals("$5.00", screen.text(R.id.newCardBalanceValue))
        screen.findViewById<Button>(R.id.transferButton).performClick()
        AppBackend.waitFor { idle(); screen.findViewById<View?>(R.id.emptyStateDescription)?.isShown == true }
        assertEquals(screen.getString(R.string.transfer_balance_msg_balance_transfer_success), screen.text(R.id.emptyStateDescription))
        // 500 cents moved: Commute goes from 1250 to 750 and Spare from 0 to 500.
        assertEquals(750 to 500, commute.postTaxBalance to spare.postTaxBalance)
        screen.findViewById<Button>(R.id.emptyStateButton).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The result names the receiving card, for the card list to focus.
        assertEquals(spare.fareMediumId, shadowOf(screen).resultIntent.getStringExtra("fareMediumIdToFocus"))
    }

    @Test
    fun theTransferNeedsTwoCardsABalanceToMoveAPositiveAmountAndRoomOnTheOtherCard() {
        backend.session(email)
        val commute = state.issueFareMedium(email, "Commute", 1250, false)
        fun open() = Robolectric.buildActivity(TransferBalanceActivity::class.java).setup().get()

        // With only one card there is nothing to transfer to, so the screen shows only an error
        // empty state.
        val alone = open()
        AppBackend.waitFor { idle(); alone.findViewById<View?>(R.id.emptyStateDescription)?.isShown == true }
        assertEquals(alone.getString(R.string.transfer_balance_one_faremedium_error), alone.text(R.id.emptyStateDescription))

        state.issueFareMedium(email, "Empty", 0, false)
        val full = state.issueFareMedium(email, "Full", 29500, false)
        // Commute now holds 1250 post-tax plus 300 pre-tax; Full holds 29500, just under the cap
        // checked below.
        commute.preTaxBalance = 300
        val screen = open()
        // Waits for the loading state to end before picking cards.
        AppBackend.waitFor { idle(); screen.findViewById<View?>(R.id.emptyStateProgress)?.isShown == false }
        choose(screen.findViewById(R.id.fromCardName), "Empty")
        // A source with nothing on it shows the zero-balance message and disables choosing a
        // target.
        assertTrue(screen.findViewById<View>(R.id.zeroBalanceMessage).isShown)
        assertFalse(screen.findViewById<View>(R.id.toCardName).isEnabled)

        choose(screen.findViewById(R.id.fromCardName), "Commute")
        assertFalse(screen.findViewById<View>(R.id.zeroBalanceMessage).isShown)
        // The transferable balance adds both funds: 1250 + 300 = 1550, shown as $15.50.
        assertEquals(screen.getString(R.string.transfer_balance_transferable_balance) to "$15.50",
            screen.text(R.id.cardBalanceLabel) to screen.text(R.id.fromCardBalanceValue))
        val funds = screen.findViewById<Spinner>(R.id.chooseCardSpinner)
        // The fund spinner lists each fund with its own balance; position 1 is commuter benefits.
        assertEquals(listOf("General funds ($12.50)", "Commuter benefits ($3.00)"),
            (0 until funds.adapter.count).map { funds.adapter.getItem(it).toString() })
        choose(screen.findViewById(R.id.toCardName), "Full")
        val transfer = screen.findViewById<Button>(R.id.transferButton)
        // Without an amount the transfer button stays off.
        assertFalse(transfer.isEnabled)
        screen.findViewById<EditText>(R.id.transferAmount).setText("$6.00")
        // 29500 + 600 = 30100 cents passes the $300.00 cap, so the error shows and the button
        // stays off.
        assertEquals("A card may hold at most $300.00.", screen.text(R.id.maxLimitError))
        assertFalse(transfer.isEnabled)
        // 29500 + 200 = 29700 fits, so the button turns on; clearing the field turns it off again.
        screen.findViewById<EditText>(R.id.transferAmount).setText("$2.00")
        assertTrue(transfer.isEnabled)
        screen.findViewById<EditText>(R.id.transferAmount).setText("")
        assertFalse(transfer.isEnabled)
        screen.findViewById<EditText>(R.id.transferAmount).setText("$2.00")
        // Once the amount fits, the error is made INVISIBLE, which keeps its space in the layout.
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.maxLimitError).visibility)

        // Takes the transfer from the commuter benefits fund instead of general funds.
        funds.setSelection(1)
        transfer.performClick()
        AppBackend.waitFor { idle(); screen.findViewById<View?>(R.id.emptyStateDescription)?.isShown == true }
        // 200 cents leave Commute's pre-tax fund (300 to 100) and arrive as Full's pre-tax balance
        // (200). The post-tax 1250 is untouched.
        assertEquals(listOf(100, 1250, 200), listOf(commute.preTaxBalance, commute.postTaxBalance, full.preTaxBalance))
    }
}
