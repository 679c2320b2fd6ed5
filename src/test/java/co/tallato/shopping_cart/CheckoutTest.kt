/*
 * Drives the shopping-cart checkout end to end against the in-process AppBackend. Each test signs
 * a rider in, stores cart items in the shared preferences and starts AcceptPaymentActivity with
 * the cart's extras, then checks both the screen and the server state. The helpers run in a fixed
 * order: session and card, then cart(), then checkout(), then a wait until the order exists and
 * the card is shown. Pay is pressed only after that. The card, wallet and store-cash paths end in
 * different order statuses: PAID, UNPAID after a decline, or PAYMENTS_PENDING.
 */
package co.tallato.shopping_cart

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import backend.BackendState
import co.tallato.AppBackend
import co.tallato.di.modules.AppModule
import co.tallato.domain.model.incomm.IncommBarcodeDetail
import co.tallato.incomm.SelectRetailerActivity
import co.tallato.payment_methods.PaymentMethodsActivity
import co.tallato.sdk.model.payment_methods.Incomm
import co.tallato.sdk.model.payment_methods.Wallet
import co.tallato.sdk.post_body.PostPaymentMethod
import co.tallato.use_tickets.TicketTabs
import co.tallato.use_tickets.UseTicketsActivity
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.octa.tallato.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Checkout as the cart opens it: the cart's products in the preferences (as the cart keeps them),
 * AcceptPaymentActivity started with the cart's extras by a signed-in rider, and Pay.
 */
@RunWith(RobolectricTestRunner::class)
class CheckoutTest {

    /**
     * JUnit builds a new instance for each test method, so every test gets a fresh backend, and
     * tearDown stops it.
     */
    private val backend = AppBackend()
    private val state = backend.server.state()
    /**
     * These are the same preferences the app gets from AppModule, so what cart() writes is what
     * the checkout screen reads.
     */
    private val prefs = AppModule(RuntimeEnvironment.getApplication()).provideSharedPreferences()

    @After
    fun tearDown() = backend.stop()

    /**
     * A 24-hour pass product priced at [cents]. Prices throughout are integer cents and go through
     * money() for display.
     */
    private fun product(name: String, cents: Int) = state.addPassProduct(name, 0, 24 * 3600).apply { salePrice = cents }

    /** Puts the products (with their quantities) in the cart, as the cart screen stores them. */
    private fun cart(vararg items: Pair<BackendState.PassProduct, Int>) {
        // Each pair becomes one object. For example, Day pass at 250 with quantity 2 gives its
        // uuid, label_name "Day pass", sale_price 250 and quantity 2.
        val list = JsonArray()
        for ((product, quantity) in items) {
            list.add(JsonObject().apply {
                addProperty("uuid", product.uuid)
                addProperty("label_name", product.labelName)
                addProperty("sale_price", product.salePrice)
                addProperty("quantity", quantity)
            })
        }
        // commit() writes synchronously, so the list is stored before checkout() starts the
        // activity. A paid checkout removes this key and a declined one keeps it.
        prefs.edit().putString("entity_result_list", list.toString()).commit()
    }

    /** Opens checkout with the extras the cart's checkout button gives. */
    private fun checkout(code: String? = null): AcceptPaymentActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), AcceptPaymentActivity::class.java)
            .putExtra("reload", false).putExtra("origin", "shopping_cart")
            .putExtra("fareMediumId", null as String?).putExtra("code", code)
        // setup() takes the activity through create, start and resume, so its fragment is attached
        // when this returns.
        return Robolectric.buildActivity(AcceptPaymentActivity::class.java, intent).setup().get()
    }

    private fun AcceptPaymentActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun AcceptPaymentActivity.money(cents: Int) =
        (supportFragmentManager.fragments.single() as AcceptPaymentFragment).confHelper.getConfigurationPurchaseOptionsCurrencySymbol(cents)

    /**
     * Advances Robolectric's main looper by 50 ms so posted work and callbacks run. Every wait
     * condition below calls it on each check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    private fun addCard() = runBlocking {
        // Blocks until the backend has stored the card, so the checkout opened next can show it as
        // ending in 1111.
        backend.payments.addV2PaymentMethodAsync(PostPaymentMethod("4111111111111111", "07", "2027", "Work")).await()
    }

    /** Signs [email] in with a card and opens checkout for a day pass at [cents], its order created and the card shown. */
    private fun cardCheckout(email: String, cents: Int): AcceptPaymentActivity {
        backend.session(email)
        addCard()
        cart(product("Day pass", cents) to 1)
        // Waits for both the server-side order and the card label, so the callers can press Pay or
        // change the method straight away.
        return checkout().also { screen ->
            AppBackend.waitFor { idle(); state.checkoutOrders(email).isNotEmpty() && screen.text(R.id.paymentMethodTextView).endsWith("1111") }
        }
    }

    @Test
    fun aCardTheGatewayApprovesPaysTheDiscountedCartAndItsPassesShowInAvailable() {
        backend.session("amy@example.org")
        addCard()
        // In cents, two Day passes at 250 plus one Ride pass at 100 give 600. The 100 promo code
        // brings the total to 500, as asserted below.
        state.addPromoCode("SPRING", 100)
        // The decline test never makes this call and expects the declined message instead.
        state.paymentGateway().setApproving(true)
        cart(product("Day pass", 250) to 2, product("Ride pass", 100) to 1)

        val screen = checkout(code = "SPRING")
        AppBackend.waitFor {
            // Both the discounted total and the card label must appear before the breakdown is
            // read.
            idle(); screen.text(R.id.totalValueTextView) == screen.money(500) && screen.text(R.id.paymentMethodTextView) == "Visa ending in 1111"
        }
        assertEquals("-" + screen.money(100), screen.text(R.id.discountValueTextView))
        // Rows list quantity then label, in cart order.
        assertEquals(listOf("2x", "Day pass", "1x", "Ride pass"), TicketTabs.texts(screen.findViewById(R.id.itemsLayout)))

        screen.findViewById<View>(R.id.payButton).performClick()
        AppBackend.waitFor { idle(); screen.findViewById<View>(R.id.successLayout).visibility == View.VISIBLE }
        val order = state.checkoutOrders("amy@example.org").single()
        assertEquals("PAID", order.paymentStatus)
        assertEquals(500, order.total)
        assertNull(prefs.getString("entity_result_list", null))

        screen.findViewById<View>(R.id.doneButton).performClick()
        // Done leads to the tickets home. Its Available tab, position 1, shows one row per pass,
        // so Day pass appears twice.
        assertEquals(UseTicketsActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        val home = TicketTabs.launch()
        TicketTabs.showsSoon(TicketTabs.tab(home, 1), R.id.available_tickets_recycler_view) {
            it.sorted() == listOf("Day pass", "Day pass", "Ride pass")
        }
    }

    @Test
    fun aDeclinedCardShowsTheErrorAndBuysNothing() {
        val screen = cardCheckout("bo@example.org", 250)
        screen.findViewById<View>(R.id.payButton).performClick()
        // The decline arrives as an AlertDialog, whose positive button the test clicks before
        // checking that nothing changed.
        AppBackend.waitFor { idle(); (ShadowDialog.getLatestDialog() as AlertDialog?)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("The payment was declined", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        assertEquals(View.GONE, screen.findViewById<View>(R.id.successLayout).visibility)
        // The order created on opening stays UNPAID, no pass is issued, and the cart stays stored
        // for another try.
        assertEquals("UNPAID", state.checkoutOrders("bo@example.org").single().paymentStatus)
        assertTrue(state.passes("bo@example.org").isEmpty())
        assertNotNull(prefs.getString("entity_result_list", null))
    }

    @Test
    fun aWalletChosenInPaymentMethodsPaysFromItsBalance() {
        backend.session("cy@example.org")
        addCard()
        runBlocking { backend.payments.createWalletAsync(Wallet(nickName = "Commute")).await() }
        // The balance is set directly on the server state. 1000 cents covers the 350-cent pass and
        // leaves 650 after payment.
        val wallet = state.wallets("cy@example.org").single().apply { availableAmount = 1000 }
        cart(product("Day pass", 350) to 1)

        val screen = checkout()
        AppBackend.waitFor { idle(); state.checkoutOrders("cy@example.org").isNotEmpty() && screen.text(R.id.paymentMethodTextView).endsWith("1111") }
        screen.findViewById<View>(R.id.changePaymentMethodButton).performClick()
        // The chooser is started for a result and flagged with shopping_cart_intent. The test
        // answers it itself with request code 103 and a one-element "selected_card" list.
        val chooser = shadowOf(screen).nextStartedActivityForResult
        assertEquals(PaymentMethodsActivity::class.java.name, chooser.intent.component!!.className)
        assertTrue(chooser.intent.getBooleanExtra("shopping_cart_intent", false))
        shadowOf(screen).receiveResult(chooser.intent, 103, Intent().putParcelableArrayListExtra("selected_card",
            arrayListOf(Wallet(uuid = wallet.uuid, nickName = "Commute", availableAmount = 1000))))
        // The chosen wallet replaces the card in the label, with its balance formatted like the
        // prices.
        assertEquals("Commute (balance ${screen.money(1000)})", screen.text(R.id.paymentMethodTextView))

        screen.findViewById<View>(R.id.payButton).performClick()
        AppBackend.waitFor { idle(); screen.findViewById<View>(R.id.successLayout).visibility == View.VISIBLE }
        assertEquals(650, state.wallets("cy@example.org").single().availableAmount)
        assertEquals(listOf("Day pass"), state.passes("cy@example.org").map { it.labelName })
        assertEquals("PAID", state.checkoutOrders("cy@example.org").single().paymentStatus)
    }

    @Test
    fun cashAtAStoreLeavesTheOrderPendingAndListsTheStoresWithItsBarcode() {
        val screen = cardCheckout("di@example.org", 350)
        screen.findViewById<View>(R.id.changePaymentMethodButton).performClick()
        // An Incomm entry in the result selects cash at a store.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, 103,
            Intent().putParcelableArrayListExtra("selected_card", arrayListOf(Incomm())))
        screen.findViewById<View>(R.id.payButton).performClick()
        // Paying by store cash finishes the checkout screen instead of showing the success layout.
        AppBackend.waitFor { idle(); screen.isFinishing }
        val order = state.checkoutOrders("di@example.org").single()
        assertEquals("PAYMENTS_PENDING", order.paymentStatus)
        val stores = AppBackend.started(SelectRetailerActivity::class.java)
        // The barcode passed to the store list carries the account number of the server's Incomm
        // order for this checkout order.
        assertEquals(state.incommOrder("di@example.org", order.uuid).accountNumber,
            stores.getParcelableExtra<IncommBarcodeDetail>("INCOMM_BARCODE_DETAIL")!!.accountNumber)
    }
}
