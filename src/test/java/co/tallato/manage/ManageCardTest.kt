/*
 * Drives the card-management screens under Robolectric against an AppBackend whose server state
 * each test seeds directly, with cards, transactions, pass products and fare caps, and then reads
 * back to check what the UI did. Navigation goes through the CardMenu helpers: myCards opens the
 * card list, openCard opens one card's menu and returns its row titles, tap picks a row, and
 * opened returns the started screen with its request intent. That request intent lets a test hand
 * the screen's result back to the cards screen with receiveResult, as the system would. Server
 * calls and UI updates arrive asynchronously, so each check polls with AppBackend.waitFor and runs
 * idle() inside the condition, letting main-looper work catch up before every retry.
 */
package co.tallato.manage

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.tallato.AppBackend
import co.tallato.card_history.CardHistoryActivity
import co.tallato.fare_capping.FareCappingActivity
import co.tallato.init_fare_capping.InitFareCappingActivity
import co.tallato.manage.CardMenu.idle
import co.tallato.manage.CardMenu.myCards
import co.tallato.manage.CardMenu.openCard
import co.tallato.manage.CardMenu.opened
import co.tallato.manage.CardMenu.tap
import co.tallato.manage.block_unblock_card.BlockUnblockCardActivity
import co.tallato.manage.remove_card.virtual.RemoveVirtualFareMediumActivity
import co.tallato.manage.remove_physical_card.RemovePhysicalFareMediumActivity
import co.tallato.transfer_balance.TransferBalanceActivity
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
import org.robolectric.annotation.Config
import java.util.Date

/**
 * A card from the drawer's "My cards": its menu of the shipped configuration, blocking it, its
 * history page by page, removing it; and the overview of the account's fare caps in Settings.
 */
@RunWith(RobolectricTestRunner::class)
class ManageCardTest {
    /**
     * One backend per test instance; tearDown stops it, so no server state carries from one test
     * to the next.
     */
    private val backend = AppBackend()
    /**
     * The server's state is seeded before any screen opens and read back afterwards to confirm
     * that a tap reached the server.
     */
    private val state = backend.server.state()
    private val restore = mutableListOf<() -> Unit>()

    @After
    fun tearDown() {
        // Runs the undo actions before the backend stops.
        restore.forEach { it() }
        backend.stop()
    }

    @Test
    fun aRiderBlocksACardFromItsMenuAndTheCardsShowItBlocked() {
        // The third argument is the balance in cents, shown as $12.50 below. The last argument
        // false makes a physical card; the virtual-card test passes true and reaches a different
        // removal screen.
        val card = state.issueFareMedium(email(), "Commute", 1250, false)
        val cards = myCards()
        val menu = cards.openCard("Commute")
        // The exact list and order of the menu rows for this configuration, so any added, removed
        // or reordered row fails here.
        assertEquals(listOf("Card history", "Fare capping", "Transfer balance", "Autoload", "Passes on this card", "Attach passes",
            "Move a pass to another card",
            "Move card to this phone", "U-Pass", "Block card", "Remove card"), menu)
        assertTrue(TicketTabs.texts(cards.findViewById(R.id.container)).containsAll(listOf("Commute", "$12.50")))

        cards.tap("Fare capping")
        // Fare capping is not shown inline: the menu starts InitFareCappingActivity for a result,
        // with the title and type read below as extras.
        val capping = shadowOf(cards).nextStartedActivityForResult.intent
        assertEquals(InitFareCappingActivity::class.java.name, capping.component!!.className)
        assertEquals("Fare capping" to "connect_fare_capping", capping.getStringExtra("title") to capping.getStringExtra("fare_capping_type"))

        cards.tap("Block card")
        val (block, request) = cards.opened(BlockUnblockCardActivity::class.java)
        assertEquals("Block card", block.supportActionBar!!.title)
        val action = block.findViewById<Button>(R.id.actionButton)
        assertEquals(block.getString(R.string.fare_medium_block_card), action.text)
        action.performClick()
        // The block request must reach the server before the success text is checked; the single()
        // call also asserts that the rider still has exactly one card.
        AppBackend.waitFor { idle(); state.fareMedia(email()).single().state == 2 }
        AppBackend.waitFor { idle(); block.findViewById<TextView>(R.id.titleTextView).text.endsWith(block.getString(R.string.fare_medium_block_card_success)) }
        assertEquals(Activity.RESULT_OK, shadowOf(block).resultCode)
        // The block screen hands back the blocked card's id as fareMediumIdToFocus, so the cards
        // screen can return to that card.
        assertEquals(card.fareMediumId, shadowOf(block).resultIntent.getStringExtra("fareMediumIdToFocus"))
        // After success the same button closes the screen instead of sending another block
        // request.
        action.performClick()
        assertTrue(block.isFinishing)

        // Delivering the result lets the cards screen reload. Opening "Block card" again must then
        // offer unblocking, which shows that the menu follows the card's new server state.
        shadowOf(cards).receiveResult(request, Activity.RESULT_OK, shadowOf(block).resultIntent)
        cards.tap("Block card")
        val (unblock, _) = cards.opened(BlockUnblockCardActivity::class.java)
        assertEquals(unblock.getString(R.string.fare_medium_unblock_card), unblock.findViewById<Button>(R.id.actionButton).text)
    }

    @Test
    fun backFromTheCardTheCardsOpenedOnReturnsToTheCards() {
        val card = state.issueFareMedium(email(), "Commute", 0, false)
        // With fareMediumIdToFocus set, the cards screen opens directly on that card's action
        // fragment rather than on the list.
        val cards = Robolectric.buildActivity(ManageCardsActivity::class.java,
            Intent().putExtra("fareMediumIdToFocus", card.fareMediumId)).setup().get()
        AppBackend.waitFor { idle(); cards.supportFragmentManager.findFragmentById(R.id.container) is ManageCardActionFragment }
        cards.onBackPressed()
        // Back pops the card's fragment. The list is ready once its adapter holds the one seeded
        // card.
        AppBackend.waitFor { idle(); cards.findViewById<RecyclerView?>(R.id.recyclerViewCards)?.adapter?.itemCount == 1 }
        // The extra idle lets the pending fragment transaction settle before the container's
        // fragment is checked.
        idle()
        assertTrue(cards.supportFragmentManager.findFragmentById(R.id.container) is ManageCardsFragment)
    }

    @Test
    fun theCardHistoryGrowsPageByPageAsTheRiderScrollsDown() {
        val card = state.issueFareMedium(email(), "Commute", 0, false)
        // Odd rides add -250 + 2000 = 1750 cents and even rides subtract 250. Ride 15 is odd, so
        // the newest row reads +$17.50.
        for (ride in 1..15) state.addTransaction(card.uuid, "Ride $ride", "Tap", "Main St", -250 + 2000 * (ride % 2))
        val cards = myCards()
        cards.openCard("Commute")
        cards.tap("Card history")
        val (history, _) = cards.opened(CardHistoryActivity::class.java)
        val list = history.findViewById<RecyclerView>(R.id.recyclerViewTransactions)
        // The first page holds 10 of the 15 transactions, newest first.
        AppBackend.waitFor { idle(); list.adapter!!.itemCount == 10 }
        val first = TicketTabs.texts(list.getChildAt(0))
        assertTrue(first.toString(), first.containsAll(listOf("Ride 15", "Tap", "at Main St", "+$17.50")))

        // A scroll far past the end reaches the bottom, which makes the list load the next page.
        // The page brings in the remaining 5 rows, 15 in all.
        list.scrollBy(0, 100000)
        AppBackend.waitFor { idle(); list.adapter!!.itemCount == 15 }
        list.scrollToPosition(14)
        idle()
        // Position 14 is the last of 15 rows, the oldest transaction, "Ride 1". It is scrolled
        // into view first because only rows on screen have view holders.
        assertTrue(TicketTabs.texts(list.findViewHolderForAdapterPosition(14)!!.itemView).contains("Ride 1"))
    }

    @Test
    fun aRiderRemovesAPhysicalCardFromItsMenuAndTheCardsNoLongerListIt() {
        state.issueFareMedium(email(), "Commute", 1250, false)
        // A second card keeps the list non-empty after the removal, so the check can tell that the
        // right card went.
        state.issueFareMedium(email(), "Spare", 0, false)
        val cards = myCards()
        cards.openCard("Commute")
        cards.tap("Remove card")
        val (removal, request) = cards.opened(RemovePhysicalFareMediumActivity::class.java)
        assertEquals("Remove card", removal.supportActionBar!!.title)
        val title = removal.findViewById<TextView>(R.id.titleTextView)
        assertTrue(title.text.startsWith(removal.getString(R.string.fare_medium_remove_card_message)))
        removal.findViewById<Button>(R.id.actionButton).performClick()
        AppBackend.waitFor { idle(); title.text.endsWith(removal.getString(R.string.fare_medium_remove_card_success)) }
        // The server now holds only the card that was not removed.
        assertEquals(listOf("Spare"), state.fareMedia(email()).map { it.nickname })

        shadowOf(cards).receiveResult(request, Activity.RESULT_OK, shadowOf(removal).resultIntent)
        AppBackend.waitFor {
            idle()
            val list = cards.findViewById<RecyclerView?>(R.id.recyclerViewCards)
            // The list must show only the remaining card. list is null until the list fragment is
            // back in the container, so the safe call keeps the poll going until then.
            list?.childCount == 1 && TicketTabs.texts(list.getChildAt(0)).contains("Spare")
        }
    }

    @Test
    fun removingAVirtualCardSaysItsBalanceGoesWithItUnlessMovedFirst() {
        state.issueFareMedium(email(), "Phone card", 1250, true)
        val cards = myCards()
        cards.openCard("Phone card")
        cards.tap("Remove card")
        val (removal, _) = cards.opened(RemoveVirtualFareMediumActivity::class.java)
        val title = removal.findViewById<TextView>(R.id.titleTextView)
        // The message is formatted with the card's balance, 1250 cents shown as $12.50.
        assertTrue(title.text.startsWith(removal.getString(R.string.fare_medium_remove_virtual_card_message, "$12.50")))
        // The balance can be moved to another card first, in the transfer screen's remove-card flow.
        removal.findViewById<Button>(R.id.thirdActionButton).performClick()
        val transfer = shadowOf(removal).nextStartedActivityForResult.intent
        assertEquals(TransferBalanceActivity::class.java.name, transfer.component!!.className)
        assertTrue(transfer.getBooleanExtra("ForRemoveCard", false))
        // Moved, the card goes with no balance and the move is offered no more.
        shadowOf(removal).receiveResult(transfer, Activity.RESULT_OK, Intent())
        idle()
        assertTrue(title.text.startsWith(removal.getString(R.string.fare_medium_remove_virtual_card_message, "$0.00")))
        assertEquals(View.GONE, removal.findViewById<Button>(R.id.thirdActionButton).visibility)
        removal.findViewById<Button>(R.id.actionButton).performClick()
        AppBackend.waitFor { idle(); state.fareMedia(email()).isEmpty() }
    }

    @Test
    @Config(qualifiers = "h2000dp") // the whole settings menu in view
    fun theFareCappingOverviewShowsEachCapByHowManyOfItsPassesWereUsedInTheCycle() {
        val now = System.currentTimeMillis()
        // The cap cycle runs from one hour ago to one day ahead, so passes used now fall inside
        // it.
        val (start, end) = Date(now - 3600000) to Date(now + 86400000)
        val products = listOf("Bus", "Rail", "Ferry").map { state.addPassProduct("$it day pass", 0, 86400) }
        // Targets in product order: Bus 3, Rail 3, Ferry 2.
        products.zip(listOf(3, 3, 2)).forEach { (product, target) ->
            state.addAccountFareCap("Metro", product.labelName + " cap", "Free rides after $target passes", product.uuid, target, start, end)
        }
        // Bus gets no use, Rail one pass, and Ferry two passes, which reaches Ferry's target of 2.
        // This gives the none, some and all rows checked below.
        state.usePasses(email(), state.issuePass(email(), products[1].uuid).uuid)
        state.usePasses(email(), state.issuePass(email(), products[2].uuid).uuid, state.issuePass(email(), products[2].uuid).uuid)

        val screen = CardMenu.fromSettings("Fare capping", FareCappingActivity::class.java)
        assertEquals("Fare capping", screen.supportActionBar!!.title)
        val overview = screen.supportFragmentManager.findFragmentById(R.id.container)!!
        AppBackend.waitFor { idle(); overview.requireView().findViewById<RecyclerView>(R.id.fareCappingRecyclerView).adapter?.itemCount == 3 }
        // The rows come back in product order, so the destructuring maps Bus, Rail and Ferry to
        // none, some and all.
        val (none, some, all) = TicketTabs.rows(overview, R.id.fareCappingRecyclerView)
        assertTrue(none.toString(), none.containsAll(listOf("Metro\nBus day pass cap", "0 of 3 passes used", "Free rides after 3 passes")))
        assertTrue(some.toString(), some.containsAll(listOf("1 of 3 passes used", "Pass count started", "Last pass activation counted")))
        assertTrue(all.toString(), all.containsAll(listOf("2 of 2 passes used", "Your free pass expires")))
        // The started and last-activation texts appear only once a pass was counted, and the
        // expiry text only when the target is reached.
        assertFalse(none.contains("Pass count started") || some.contains("Your free pass expires"))
    }

    /**
     * Returns a fixed address and opens a session for it only when the server has no user yet.
     * Repeated calls therefore share one account.
     */
    private fun email() = "kim@example.org".also { if (state.user(it) == null) backend.session(it) }
}
