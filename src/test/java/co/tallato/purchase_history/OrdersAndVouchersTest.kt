/*
 * Tests the voucher, auto renewal and purchase history screens, most of them reached the way a
 * rider gets there: splash, home, drawer, Settings, item. Helpers find views by their exact shown
 * text, walk up to a clickable ancestor, and drain started intents to pick the screen to build
 * next, since Robolectric records starts without launching them. Each test seeds the server state
 * first, then checks both the screens and the state the app changed.
 */
package co.tallato.purchase_history

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import co.tallato.AppBackend
import co.tallato.AppBackend.Companion.waitFor
import co.tallato.base.BaseMvvmFragment
import co.tallato.di.modules.AppModule
import co.tallato.domain.model.incomm.IncommBarcodeDetail
import co.tallato.incomm.SelectRetailerActivity
import co.tallato.receipt.ReceiptActivity
import co.tallato.settings.SettingsActivity
import co.tallato.splash.SplashScreenActivity
import co.tallato.subscriptions.ListSubscriptionsActivity
import co.tallato.use_tickets.TicketTabs
import co.tallato.use_tickets.UseTicketsActivity
import co.tallato.tutorial.TutorialManager
import co.tallato.voucher_redeem.VoucherRedeemActivity
import co.tallato.voucher_redeem.widgets.VoucherCodeView
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.octa.tallato.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Redeem a voucher, auto renewals (subscriptions) and the purchase history with its receipts, each
 * opened from its item of the shipped config's Settings menu, reached from the app's start.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h3000dp")
class OrdersAndVouchersTest {

    /**
     * One backend per test instance, stopped after each test.
     */
    private val backend = AppBackend()
    private val state = backend.server.state()

    @After
    fun tearDown() = backend.stop()

    /**
     * Moves the main looper clock 50 ms so posted work and backend answers land between polls.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * The view itself, then all its descendants in preorder.
     */
    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    /** Waits until the screen shows [text]; returns the view showing it. */
    private fun Activity.find(text: String): View {
        var view: View? = null
        // isShown requires every ancestor to be visible too, so hidden text is never matched; the
        // match is on the exact full text.
        waitFor { idle(); view = window.decorView.all().firstOrNull { it.isShown && (it as? TextView)?.text?.toString() == text }; view != null }
        return view!!
    }

    private fun Activity.tap(text: String) {
        // Walks up from the text view, starting with itself, and clicks the first one with a click
        // listener; if none has one, first() throws.
        generateSequence(find(text)) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        idle()
    }

    /** Launches the app, opens Settings from the drawer and taps [item]; returns the screen that opens. */
    private inline fun <reified A : Activity> openFromSettings(item: String): A {
        // The splash's started intent builds home, and home's builds Settings.
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        val home = Robolectric.buildActivity(UseTicketsActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        // Opens the drawer without animation so its items are in place at once.
        home.drawer.openDrawer(GravityCompat.START, false)
        home.tap("Settings")
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        settings.tap(item)
        // Because started drains Settings' queue, the item's screen is found even if other screens
        // were started too.
        return open(settings.started(A::class.java))
    }

    /** The latest start of [screen] (other screens started meanwhile are passed over). */
    private fun Activity.started(screen: Class<*>): Intent {
        // Each pass drains every intent started so far and keeps the last one whose component
        // matches; the rest are discarded, so a later call cannot find them.
        var intent: Intent? = null
        waitFor {
            idle()
            generateSequence { shadowOf(this).nextStartedActivity }.forEach { if (it.component?.className == screen.name) intent = it }
            intent != null
        }
        return intent!!
    }

    private inline fun <reified A : Activity> open(intent: Intent): A {
        // Fails at once when the intent names a screen other than A.
        assertEquals(A::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(A::class.java, intent).setup().get().also { idle() }
    }

    /** The visible texts of each row of the list (null for a row not laid out yet, as while the list updates). */
    private fun rows(list: RecyclerView): List<List<String>?> = (0 until list.adapter!!.itemCount).map { position ->
        list.scrollToPosition(position)
        // Each position is scrolled into view and the looper run so off-screen rows get bound; a
        // row that is still unbound yields null.
        idle()
        list.findViewHolderForAdapterPosition(position)?.itemView?.let { TicketTabs.texts(it) }
    }

    /**
     * Reads the fragment's private isOnline flag by reflection; if the field is renamed,
     * getDeclaredField throws.
     */
    private fun Fragment.isOnline() = BaseMvvmFragment::class.java.getDeclaredField("isOnline").apply { isAccessible = true }.getBoolean(this)

    /** Types [code] into the voucher screen's cells, once the screen knows it is online. */
    private fun VoucherRedeemActivity.enter(code: String): VoucherCodeView {
        // The fragment is looked up by id on each poll; a missing one fails through !!.
        waitFor { idle(); supportFragmentManager.findFragmentById(R.id.voucherRedeemFragment)!!.isOnline() }
        val cells = findViewById<VoucherCodeView>(R.id.voucherCode)
        assertEquals(8, cells.childCount)
        // Each character goes into the cell at its index, so the code must have at most 8
        // characters.
        code.forEachIndexed { i, c -> (cells.getChildAt(i) as EditText).setText(c.toString()) }
        return cells
    }

    @Test
    fun aRedeemedVoucherCreditsItsPassWhichShowsInAvailable() {
        backend.session("kim@example.org")
        // The voucher names the new pass product by its uuid, so redeeming it should give the
        // rider that pass.
        state.addVoucher("DAY12345", state.addPassProduct("Day pass", 0, 24 * 3600).uuid)
        val screen = openFromSettings<VoucherRedeemActivity>("Redeem a voucher")
        assertEquals("Redeem a voucher", screen.supportActionBar!!.title)
        screen.find("Enter the 8 characters of your voucher code.")

        screen.enter("DAY12345")
        screen.find("Voucher redeemed")
        assertEquals(listOf("Day pass"), state.passes("kim@example.org").map { it.labelName })

        screen.tap("View tickets")
        val tickets = screen.started(UseTicketsActivity::class.java)
        // The pass tutorial flag is written to shared preferences before home is built, so home
        // starts with it set.
        TutorialManager(AppModule(backend.app).provideSharedPreferences()).setPassTutorialShown()
        val home = open<UseTicketsActivity>(tickets)
        // Tab 1 of home holds the available tickets; the poll waits until a row there contains
        // "Day pass".
        waitFor { idle(); "Day pass" in TicketTabs.rows(TicketTabs.tab(home, 1), R.id.available_tickets_recycler_view).flatten() }
    }

    @Test
    fun anUnknownVoucherCodeIsRejectedAndTheCellsCleared() {
        backend.session("kim@example.org")
        // Built directly rather than through Settings; no voucher is seeded, so any code is
        // unknown.
        val screen = Robolectric.buildActivity(VoucherRedeemActivity::class.java).setup().get()
        val cells = screen.enter("NOPE0000")
        screen.find("This voucher code is not valid. Please try again.")
        // The rejected code is cleared from every cell, and no pass is granted.
        assertEquals("", cells.getValue())
        assertTrue(state.passes("kim@example.org").isEmpty())
    }

    @Test
    fun anAutoRenewalIsListedAndUnsubscribed() {
        backend.session("lee@example.org")
        val week = state.addSubscription("lee@example.org", "Week pass", null)
        state.addSubscription("lee@example.org", "Month pass", null)
        val screen = openFromSettings<ListSubscriptionsActivity>("Auto renewals")
        assertEquals("Auto renewals", screen.supportActionBar!!.title)
        val list = screen.findViewById<RecyclerView>(R.id.subscriptionRecyclerView)
        waitFor { idle(); rows(list) == listOf(listOf("Week pass", "Unsubscribe"), listOf("Month pass", "Unsubscribe")) }

        // Unsubscribing needs no confirmation: the row goes, and the server keeps only Month pass.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.subscriptionCancelButton).performClick()
        waitFor { idle(); rows(list) == listOf(listOf("Month pass", "Unsubscribe")) }
        assertEquals(listOf("Month pass"), state.subscriptions("lee@example.org").map { it.productName })
        assertTrue(week.subscriptionUuid !in state.subscriptions("lee@example.org").map { it.subscriptionUuid })
    }

    @Test
    fun aFareMediumsAutoRenewalIsRemovedOnlyOnceConfirmed() {
        backend.session("lee@example.org")
        val card = state.issueFareMedium("lee@example.org", "My card", 0, false)
        state.addSubscription("lee@example.org", "Week pass", card.fareMediumId)
        state.addSubscription("lee@example.org", "Month pass", null)
        // The fare_media_id extra limits the list to that card's renewals, so only Week pass
        // shows, with its button reading REMOVE.
        val screen = open<ListSubscriptionsActivity>(Intent(backend.app, ListSubscriptionsActivity::class.java).putExtra("fare_media_id", card.fareMediumId))
        val list = screen.findViewById<RecyclerView>(R.id.subscriptionRecyclerView)
        waitFor { idle(); rows(list) == listOf(listOf("Week pass", "REMOVE")) }

        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.subscriptionCancelButton).performClick()
        idle()
        // Before confirming, both subscriptions are still on the server.
        assertEquals(2, state.subscriptions("lee@example.org").size)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming removes the card's only renewal, which leaves the empty text.
        screen.find("No passes renew automatically on this card.")
        assertEquals(listOf("Month pass"), state.subscriptions("lee@example.org").map { it.productName })
    }

    @Test
    fun thePurchaseHistoryPagesByFourAndOpensAReceiptWhosePendingInCommOrderGoesToTheRetailers() {
        backend.session("ann@example.org")
        // A salePrice of 250 shows as $2.50.
        val day = state.addPassProduct("Day pass", 0, 24 * 3600).apply { salePrice = 250 }.uuid
        repeat(4) { state.addOrder("ann@example.org", day, 1, "CARD") }
        val incomm = state.addOrder("ann@example.org", day, 2, "INCOMM")

        val screen = openFromSettings<OrderHistoryActivity>("Purchase history")
        val list = screen.findViewById<RecyclerView>(R.id.orderHistoryRecView)
        // Five items: the first page of four orders plus the Load more row.
        waitFor { idle(); list.isShown && list.adapter!!.itemCount == 5 }
        val firstPage = rows(list).map { it!! }
        // The InComm order, added last, comes first: 2 × $2.50 = $5.00, still Pending; each row's
        // first text is left out of the comparison.
        assertEquals(listOf("$5.00", "2x", "Day pass", "Pending"), firstPage[0].drop(1))
        // A card order shows no status text.
        assertEquals(listOf("$2.50", "1x", "Day pass"), firstPage[3].drop(1))
        assertEquals(listOf("Load more"), firstPage[4])

        screen.tap("Load more")
        // Load more brings the fifth order, giving six items; the sixth row shows no visible text.
        waitFor { idle(); list.adapter!!.itemCount == 6 }
        assertEquals(listOf(emptyList<String>()), rows(list).drop(5))

        // Row 0 is the InComm order.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val receipt = open<ReceiptActivity>(screen.started(ReceiptActivity::class.java))
        receipt.find("Order ${incomm.referenceNumber}")
        receipt.find("2x Day pass $5.00")
        receipt.find("Total: $5.00")
        receipt.find("Payment pending")
        // The pending InComm receipt offers completing the transaction, which starts the retailer
        // picker.
        receipt.tap("Complete the transaction")
        val retailers = receipt.started(SelectRetailerActivity::class.java)
        // The retailer screen must get the barcode detail whose account number matches the
        // server's InComm order, together with that order's uuid.
        assertEquals(state.incommOrder("ann@example.org", incomm.uuid).accountNumber,
            retailers.getParcelableExtra<IncommBarcodeDetail>("INCOMM_BARCODE_DETAIL")!!.accountNumber)
        assertEquals(incomm.uuid, retailers.getStringExtra("INTENT_INCOMM_ORDER_UUID"))
    }
}
