package co.tallato.manage

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.RecyclerView
import co.tallato.AppBackend
import co.tallato.card_history.CardHistoryActivity
import co.tallato.init_fare_capping.InitFareCappingActivity
import co.tallato.manage.block_unblock_card.BlockUnblockCardActivity
import co.tallato.splash.SplashScreenActivity
import co.tallato.use_tickets.TicketTabs
import co.tallato.use_tickets.UseTicketsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.octa.tallato.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A card from the drawer's "My cards": its menu of the shipped configuration, blocking it, its
 * history page by page.
 */
@RunWith(RobolectricTestRunner::class)
class ManageCardTest {
    private val backend = AppBackend()
    private val state = backend.server.state()
    private val restore = mutableListOf<() -> Unit>()

    @After
    fun tearDown() {
        restore.forEach { it() }
        backend.stop()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** From the home's drawer, "My cards" with the rider's cards listed. */
    private fun myCards(): ManageCardsActivity {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        val home = Robolectric.buildActivity(UseTicketsActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        home.drawer.openDrawer(GravityCompat.START, false)
        idle()
        (0 until home.navigationList.childCount).map { home.navigationList.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.navigationItemText).text == "My cards" }.performClick()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(ManageCardsActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(ManageCardsActivity::class.java, intent).setup().get().also { idle() }
    }

    /** Taps the listed card with this nickname; its menu's titles. */
    private fun ManageCardsActivity.openCard(nickname: String): List<String> {
        lateinit var rows: List<View>
        AppBackend.waitFor {
            idle()
            val list = findViewById<RecyclerView?>(R.id.recyclerViewCards)
            rows = (0 until (list?.childCount ?: 0)).map { list!!.getChildAt(it) }
            rows.any { TicketTabs.texts(it).contains(nickname) }
        }
        rows.first { TicketTabs.texts(it).contains(nickname) }.performClick()
        return menu()
    }

    /** The card menu of the card shown, once its screen is up. */
    private fun ManageCardsActivity.menuList(): RecyclerView {
        lateinit var menu: RecyclerView
        AppBackend.waitFor {
            idle()
            val shown = supportFragmentManager.findFragmentById(R.id.container) as? ManageCardActionFragment
            menu = shown?.takeIf { it.isResumed }?.requireView()?.findViewById(R.id.recyclerViewCardMenu) ?: return@waitFor false
            menu.childCount > 0
        }
        return menu
    }

    /** The card menu's titles, each row scrolled into view. */
    private fun ManageCardsActivity.menu(): List<String> {
        val menu = menuList()
        return (0 until menu.adapter!!.itemCount).map {
            menu.scrollToPosition(it)
            idle()
            menu.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.cardDetailsItemName).text.toString()
        }
    }

    /** Taps the card menu's row with this title. */
    private fun ManageCardsActivity.tap(title: String) {
        val position = menu().indexOf(title)
        val menu = menuList()
        menu.scrollToPosition(position)
        idle()
        menu.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.linearLayoutFareMediaCardDetailsItem).performClick()
    }

    private fun <A : Activity> ManageCardsActivity.opened(screen: Class<A>): Pair<A, android.content.Intent> {
        val started = shadowOf(this).nextStartedActivityForResult
        assertEquals(screen.name, started.intent.component!!.className)
        return Robolectric.buildActivity(screen, started.intent).setup().get().also { idle() } to started.intent
    }

    @Test
    fun aRiderBlocksACardFromItsMenuAndTheCardsShowItBlocked() {
        val card = state.issueFareMedium(email(), "Commute", 1250, false)
        val cards = myCards()
        val menu = cards.openCard("Commute")
        assertEquals(listOf("Card history", "Fare capping", "Transfer balance", "Autoload", "Passes on this card", "Attach passes",
            "Move a pass to another card",
            "Move card to this phone", "U-Pass", "Block card", "Remove card"), menu)
        assertTrue(TicketTabs.texts(cards.findViewById(R.id.container)).containsAll(listOf("Commute", "$12.50")))

        cards.tap("Fare capping")
        val capping = shadowOf(cards).nextStartedActivityForResult.intent
        assertEquals(InitFareCappingActivity::class.java.name, capping.component!!.className)
        assertEquals("Fare capping" to "connect_fare_capping", capping.getStringExtra("title") to capping.getStringExtra("fare_capping_type"))

        cards.tap("Block card")
        val (block, request) = cards.opened(BlockUnblockCardActivity::class.java)
        assertEquals("Block card", block.supportActionBar!!.title)
        val action = block.findViewById<Button>(R.id.actionButton)
        assertEquals(block.getString(R.string.fare_medium_block_card), action.text)
        action.performClick()
        AppBackend.waitFor { idle(); state.fareMedia(email()).single().state == 2 }
        AppBackend.waitFor { idle(); block.findViewById<TextView>(R.id.titleTextView).text.endsWith(block.getString(R.string.fare_medium_block_card_success)) }
        assertEquals(Activity.RESULT_OK, shadowOf(block).resultCode)
        assertEquals(card.fareMediumId, shadowOf(block).resultIntent.getStringExtra("fareMediumIdToFocus"))
        action.performClick()
        assertTrue(block.isFinishing)

        shadowOf(cards).receiveResult(request, Activity.RESULT_OK, shadowOf(block).resultIntent)
        cards.tap("Block card")
        val (unblock, _) = cards.opened(BlockUnblockCardActivity::class.java)
        assertEquals(unblock.getString(R.string.fare_medium_unblock_card), unblock.findViewById<Button>(R.id.actionButton).text)
    }

    @Test
    fun theCardHistoryGrowsPageByPageAsTheRiderScrollsDown() {
        val card = state.issueFareMedium(email(), "Commute", 0, false)
        for (ride in 1..15) state.addTransaction(card.uuid, "Ride $ride", "Tap", "Main St", -250 + 2000 * (ride % 2))
        val cards = myCards()
        cards.openCard("Commute")
        cards.tap("Card history")
        val (history, _) = cards.opened(CardHistoryActivity::class.java)
        val list = history.findViewById<RecyclerView>(R.id.recyclerViewTransactions)
        AppBackend.waitFor { idle(); list.adapter!!.itemCount == 10 }
        val first = TicketTabs.texts(list.getChildAt(0))
        assertTrue(first.toString(), first.containsAll(listOf("Ride 15", "Tap", "at Main St", "+$17.50")))

        list.scrollBy(0, 100000)
        AppBackend.waitFor { idle(); list.adapter!!.itemCount == 15 }
        list.scrollToPosition(14)
        idle()
        assertTrue(TicketTabs.texts(list.findViewHolderForAdapterPosition(14)!!.itemView).contains("Ride 1"))
    }

    private fun email() = "kim@example.org".also { if (state.user(it) == null) backend.session(it) }
}
