/*
 * Drives loading money into a wallet end to end under Robolectric. Each test seeds the server
 * state with a session, a default card and a wallet, walks from Settings to the payment methods
 * list, opens the wallet's load money screen and works its reload tab. State amounts are in cents,
 * so a wallet seeded with 800 shows $8.00, and against the $300 card cap the hint allows $292.00.
 * loadMoney must run before a result is handed back to the list, because it records the intent
 * that result answers. Checks read both the widgets and the server state.
 */
package co.tallato.payment_methods

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import co.tallato.AppBackend
import co.tallato.purchase_history.OrderHistoryActivity
import co.tallato.receipt.ReceiptActivity
import co.tallato.sdk.model.payment_methods.Incomm
import co.tallato.settings.SettingsActivity
import co.tallato.shopping_cart.AcceptPaymentFragment
import java.time.Duration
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
import org.robolectric.shadows.ShadowDialog

/**
 * Loading money into a wallet: the reload tab of the screen a wallet row's "load money" opens, paid
 * with the rider's default card through the server's payment gateway, or in cash at a store. A card
 * may hold $300.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class LoadMoneyWalletTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own backend, and stop()
     * ends it afterwards.
     */
    private val backend = AppBackend()
    /**
     * Server state that tests seed before opening screens and read afterwards to see what the app
     * sent.
     */
    private val state = backend.server.state()
    private val email = "lee@example.org"
    /**
     * Set by loadMoney and handed back to the list with the screen's result in the first test, so
     * reading it before loadMoney throws.
     */
    private lateinit var loadMoneyIntent: Intent

    @After
    fun stop() = backend.stop()

    /**
     * Moves the main looper clock on by 50 ms and runs whatever falls due, so each waitFor poll
     * lets posted work and backend answers land.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * Collects texts depth first from visible, non-empty TextViews; only each TextView's own
     * visibility is checked, so one inside a hidden group still counts.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> if (visibility == View.VISIBLE && text.isNotEmpty()) listOf(text.toString()) else emptyList()
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /** Settings, "Payment methods". */
    private fun openPaymentMethods(): PaymentMethodsActivity {
        // The item may not be there right after setup, so this polls for its text; row() tests a
        // view before its children, so the click lands on the outermost clickable view holding it.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val root = settings.window.decorView
        AppBackend.waitFor { idle(); root.texts().contains("Payment methods") }
        fun View.row(): View? = if (hasOnClickListeners() && texts().contains("Payment methods")) this else
            (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).row() } }
        root.row()!!.performClick()
        // Robolectric records the start without launching it, so the list screen is built from the
        // intent Settings started.
        return Robolectric.buildActivity(PaymentMethodsActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
    }

    /** The wallet's row of the list (laid out). */
    private fun PaymentMethodsActivity.walletRow(): View? {
        // A RecyclerView creates rows only once laid out, so each call measures and lays it out at
        // a fixed size before the row is found by its nickname.
        val list = findViewById<RecyclerView>(R.id.recyclerViewPayments).apply { measure(1000, 3000); layout(0, 0, 1000, 3000) }
        return (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.texts().contains("Travel wallet") }
    }

    /** Taps the wallet row's "load money"; returns the load money screen and its reload tab, the config loaded. */
    private fun loadMoney(list: PaymentMethodsActivity, hint: String): Pair<LoadMoneyWalletActivity, View> {
        AppBackend.waitFor { idle(); list.walletRow() != null }
        list.walletRow()!!.findViewById<View>(R.id.textViewLoadMoney).performClick()
        // The screen is started for a result, so its intent comes from the for-result queue and is
        // kept for handing the result back later.
        loadMoneyIntent = shadowOf(list).nextStartedActivityForResult.intent
        val screen = Robolectric.buildActivity(LoadMoneyWalletActivity::class.java, loadMoneyIntent).setup().get()
        // The reload tab is the AcceptPaymentFragment, and every later tap goes through its view.
        val reload = screen.supportFragmentManager.fragments.first { it is AcceptPaymentFragment }.requireView()
        // The hint carries the room left under the cap and the method line names the default card,
        // so both together show the config and the payment methods have loaded; e.g. 800 cents
        // seeded gives $300 − $8 = $292.00.
        AppBackend.waitFor {
            idle(); reload.findViewById<EditText>(R.id.reloadAmountEditText).hint == hint &&
                reload.findViewById<TextView>(R.id.paymentMethodTextView).text == "Visa ending in 4242"
        }
        return screen to reload
    }

    /**
     * Appends one character at a time, so the field's checks see each keystroke as typing would;
     * the second test needs this to have a single digit refused.
     */
    private fun View.type(text: String) = text.forEach { findViewById<EditText>(R.id.reloadAmountEditText).text.append(it.toString()) }

    @Test
    fun aReloadPaidByCardShowsTheWalletsNewBalanceInPaymentMethods() {
        backend.session(email)
        state.addCard(email, "Visa", "4242")
        val wallet = state.addWallet(email, "Travel wallet", 800)
        // The second test leaves this unset and expects a decline.
        state.paymentGateway().setApproving(true)

        val list = openPaymentMethods()
        val (screen, reload) = loadMoney(list, "Amount to load, up to $292.00")
        reload.type("25")
        // The total follows the typed amount: 25 gives $25.00.
        assertEquals("$25.00", reload.findViewById<TextView>(R.id.totalValueTextView).text.toString())
        reload.findViewById<View>(R.id.payButton).performClick()
        AppBackend.waitFor { idle(); screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // 800 + 2500 cents = 3300, the $8 balance plus the $25 load.
        assertEquals(3300, wallet.availableAmount)

        // Hands the result to the list as the system would; the row is then expected to show 3300
        // cents as $33.00.
        shadowOf(list).receiveResult(loadMoneyIntent, shadowOf(screen).resultCode, null)
        AppBackend.waitFor { idle(); list.walletRow()?.texts()?.contains("$33.00 available") == true }
    }

    @Test
    fun theAmountStopsAtWhatTheWalletMayTakeAndADeclinedCardLoadsNothing() {
        backend.session(email)
        state.addCard(email, "Visa", "4242")
        // 29000 cents is $290, leaving $10.00 under the $300 cap, as the hint says.
        val wallet = state.addWallet(email, "Travel wallet", 29000)

        val (screen, reload) = loadMoney(openPaymentMethods(), "Amount to load, up to $10.00")
        reload.type("11")
        // $11 would take the wallet past the card limit: that digit is not taken.
        assertEquals("1", reload.findViewById<EditText>(R.id.reloadAmountEditText).text.toString())
        // With "1" kept, a "0" makes $10, exactly the room left, so it is taken.
        reload.type("0")
        reload.findViewById<View>(R.id.payButton).performClick()
        AppBackend.waitFor { idle(); (ShadowDialog.getLatestDialog() as AlertDialog?)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("The payment was declined", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertFalse(screen.isFinishing)
        assertEquals(29000, wallet.availableAmount)
        // The checkout order still exists, and the declined payment leaves it UNPAID.
        assertEquals("UNPAID", state.checkoutOrders(email).single().paymentStatus)
    }

    @Test
    fun aReloadToPayInCashAtAStoreIsInThePurchaseHistoryWithItsNameAndAmount() {
        backend.session(email)
        state.addCard(email, "Visa", "4242")
        state.addWallet(email, "Travel wallet", 800)

        val (screen, reload) = loadMoney(openPaymentMethods(), "Amount to load, up to $292.00")
        reload.type("25")
        // Change opens the method picker for a result; handing back code 103 with an Incomm entry
        // under "selected_card" picks paying cash at a store.
        reload.findViewById<View>(R.id.changePaymentMethodButton).performClick()
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, 103,
            Intent().putParcelableArrayListExtra("selected_card", arrayListOf(Incomm())))
        reload.findViewById<View>(R.id.payButton).performClick()
        AppBackend.waitFor { idle(); screen.isFinishing }

        val history = Robolectric.buildActivity(OrderHistoryActivity::class.java).setup().get()
        val list = history.findViewById<RecyclerView>(R.id.orderHistoryRecView)
        AppBackend.waitFor { idle(); list.childCount > 0 }
        val row = list.getChildAt(0).texts()
        // The row's first text is not compared here but must reappear on the receipt; the cash
        // order shows Pending.
        assertEquals(listOf("$25.00", "1x", "Travel wallet", "Pending"), row.drop(1))
        list.getChildAt(0).performClick()
        // Tapping the row starts the receipt, which is built from the intent AppBackend.started
        // returns.
        val receipt = Robolectric.buildActivity(ReceiptActivity::class.java, AppBackend.started(ReceiptActivity::class.java)).setup().get()
        AppBackend.waitFor { idle(); receipt.window.decorView.texts().contains("Total: $25.00") }
        assertTrue(receipt.window.decorView.texts().containsAll(listOf(row[0], "1x Travel wallet $25.00", "Subtotal: $25.00")))
    }
}
