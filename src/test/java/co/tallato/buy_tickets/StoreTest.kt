/*
 * Robolectric tests of BuyTicketsActivity and the cart screen against AppBackend's server. Each
 * test fills the server state with store filters, agencies and pass products before any screen
 * opens. openStore starts a session, taps the home's Buy tickets button and builds the store from
 * the intent AppBackend.started returns for it. row, names and all then find views by walking the
 * visible fragment's view tree, polling until the server's data shows. cart decodes the cart the
 * app keeps in shared preferences as JSON, so tests check what was persisted, not just what is
 * drawn. Views are read only after idle has advanced the paused main looper.
 */
package co.tallato.buy_tickets

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import co.tallato.AppBackend
import co.tallato.di.modules.AppModule
import co.tallato.helpers.SharedPrefHelper
import co.tallato.sdk.model.product_search.entity.EntityResult
import co.tallato.select_agency.SelectAgencyActivity
import co.tallato.shopping_cart.AcceptPaymentActivity
import co.tallato.shopping_cart_new.NewShoppingCartActivity
import co.tallato.use_tickets.TicketTabs
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.junit.After
import org.junit.Assert.assertEquals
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
 * The store from the home's Buy tickets button: its filters narrow the server's products, the
 * agency shopped for changes, products go into the cart (up to its cap) or straight to payment,
 * the cart changes and totals its lines, and a pass bought again opens on its product.
 */
@RunWith(RobolectricTestRunner::class)
class StoreTest {

    /**
     * JUnit makes a new instance for each test method, so each test has its own backend and server
     * state, which tearDown stops.
     */
    private val backend = AppBackend()
    /**
     * The server's mutable state: whatever a test adds here before opening a screen is what the
     * app loads.
     */
    private val state = backend.server.state()
    /**
     * Obtained through AppModule's provider, the module that supplies the app's injected
     * preferences, so cart() reads what the screens write.
     */
    private val preferences = AppModule(RuntimeEnvironment.getApplication()).provideSharedPreferences()

    @After
    fun tearDown() = backend.stop()

    /**
     * Advances the looper clock by 50 ms and runs tasks due in that time, not only those already
     * due; row polls in these small steps.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** The store, opened from the home's Buy tickets button (the Active tab's, with no passes). */
    private fun openStore(): BuyTicketsActivity {
        // The session comes first, so the home and the store load as a signed-in user.
        backend.session("rosa@example.org")
        val home = TicketTabs.launch()
        TicketTabs.tab(home, 0).requireView().findViewById<View>(R.id.btn_buy_tickets_no_tickets).performClick()
        // Built from the intent the button click started, so the store gets the same extras as in
        // the app.
        return Robolectric.buildActivity(BuyTicketsActivity::class.java, AppBackend.started(BuyTicketsActivity::class.java)).setup().get()
    }

    /**
     * Pre-order walk: the view itself, then each descendant depth first, in child order.
     */
    private fun all(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()

    /** The screen the store shows (its visible fragment's view, else the activity's). */
    private fun screen(activity: Activity): View =
        (activity as? BuyTicketsActivity)?.supportFragmentManager?.fragments?.lastOrNull { it.isVisible }?.view
            ?: activity.window.decorView

    /** The list row (a RecyclerView's item) showing [text], once one shows. */
    private fun row(activity: Activity, text: String): View {
        // Holds the match between polls, because waitFor's block can only return a Boolean.
        var found: View? = null
        AppBackend.waitFor {
            idle()
            // Needs an exact full-text match on a view that is actually shown; hidden views are
            // skipped.
            found = all(screen(activity)).firstOrNull { it is TextView && it.isShown && it.text.toString() == text }
            found != null
        }
        var view = found!!
        // Climbs to the direct child of a RecyclerView, which is the row; text outside any
        // RecyclerView climbs past the root and the cast throws.
        while (view.parent !is RecyclerView) view = view.parent as View
        return view
    }

    /** The first texts (names) of the rows of the screen's list [list]. */
    private fun names(activity: Activity, list: Int): List<String> {
        // Lets pending binds land before the list is read.
        idle()
        // first throws if the screen has no view with that id.
        val rows = all(screen(activity)).first { it.id == list } as RecyclerView
        // childCount counts only rows currently laid out as children, not every item in the
        // adapter; each name is the first entry of TicketTabs.texts for its row.
        return (0 until rows.childCount).map { TicketTabs.texts(rows.getChildAt(it)).first() }
    }

    /**
     * price is the sale price in the unit the cart totals use (250 and 1000 total 1250 below);
     * filterValues are the uuids of the filter values the product belongs to.
     */
    private fun product(name: String, price: Int, vararg filterValues: String) =
        state.addPassProduct(name, 0, 0).apply { salePrice = price; storeFilterValues.addAll(filterValues) }

    /** The cart kept on the device: each line's name and quantity. */
    private fun cart(): List<Pair<String?, Int>> =
        Gson().fromJson<List<EntityResult>>(preferences.getString("entity_result_list", "[]"), object : TypeToken<List<EntityResult>>() {}.type)
            .map { it.labelName to it.quantity }

    @Test
    fun choosingFilterValuesNarrowsTheProducts() {
        // A top-level filter, since its parent is null, with the values Bus and Rail.
        val mode = state.addStoreFilter("mode", "Mode", null, "Bus", "Rail").apply { type = "category" }
        val (bus, rail) = mode.values
        // Passing bus.uuid as the parent makes the zone filter a child of the Bus value.
        val zone = state.addStoreFilter("zone", "Zone", bus.uuid, "Zone 1", "Zone 2").apply { type = "category" }
        val (zone1, zone2) = zone.values
        product("Bus zone 1 pass", 300, bus.uuid, zone1.uuid)
        product("Bus zone 2 pass", 400, bus.uuid, zone2.uuid)
        // The rail pass is also in Zone 1, so only the combination Bus and Zone 1 leaves a single
        // product; Zone 1 alone would not.
        product("Rail pass", 500, rail.uuid, zone1.uuid)
        val store = openStore()

        row(store, "Bus").performClick()   // Bus opens the zones
        row(store, "Zone 1").performClick()

        // Waits for the narrowed list to load before its names are read.
        row(store, "Bus zone 1 pass")
        assertEquals(listOf("Bus zone 1 pass"), names(store, R.id.productListRecyclerView))
        // The heading joins the chosen path with " > ".
        assertEquals("Bus > Zone 1", screen(store).findViewById<TextView>(R.id.categoryNameTextView).text.toString())
    }

    @Test
    fun changingTheAgencyReloadsTheFiltersForIt() {
        state.addStoreFilter("mode", "Mode", null, "Bus").type = "category"
        val south = state.addAgency("South Lines")
        // childOrganizationUuid ties this filter to the South Lines agency, so it should appear
        // only once that agency is chosen.
        state.addStoreFilter("routes", "South routes", null, "Coast").apply { type = "category"; childOrganizationUuid = south }
        val store = openStore()
        // Waiting for Bus proves the filters have loaded, so the absence checked next is real and
        // not just an empty screen.
        row(store, "Bus")
        assertTrue(all(screen(store)).none { it is TextView && it.text.toString() == "South routes" })

        screen(store).findViewById<View>(R.id.changeAgencyButton).performClick()
        // The change-agency button starts the agency picker for a result; the test takes that
        // request.
        val request = shadowOf(store).nextStartedActivityForResult
        val agencies = Robolectric.buildActivity(SelectAgencyActivity::class.java, request.intent).setup().get()
        row(agencies, "South Lines").performClick()
        // Delivers the picker's result code and data back to the store, as the framework would on
        // return.
        shadowOf(store).receiveResult(request.intent, shadowOf(agencies).resultCode, shadowOf(agencies).resultIntent)

        // Coast comes from the agency's filter, so its row showing means the reload finished.
        row(store, "Coast")
        // Checks both names are on screen: the agency's own filter is added and the general Mode
        // filter stays.
        assertEquals(listOf("South routes", "Mode"), listOf("South routes", "Mode").filter { name ->
            all(screen(store)).any { it is TextView && it.text.toString() == name } })
        assertEquals("South Lines", screen(store).findViewById<TextView>(R.id.agencyNameTextView).text.toString())
        // The choice is also kept in the app's preferences, not just on screen.
        assertEquals(south, SharedPrefHelper(store).selectedAgencyUUID)
    }

    @Test
    fun productsGoIntoTheCartUpToItsCapOrStraightToPayment() {
        product("Day pass", 250)
        val store = openStore()
        val card = row(store, "Day pass")

        // The card's counter starts at 1, so two taps make 3, the quantity then added.
        repeat(2) { card.findViewById<View>(R.id.buttonPlus).performClick() }
        card.findViewById<View>(R.id.addToCartButton).performClick()
        idle()
        assertEquals(listOf("Day pass" to 3), cart())

        // 3 in the cart and 8 more pass the configured cap of 10
        repeat(7) { row(store, "Day pass").findViewById<View>(R.id.buttonPlus).performClick() }
        // The row is looked up again for each tap, since the list may rebind the card after a
        // change.
        row(store, "Day pass").findViewById<View>(R.id.addToCartButton).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(store.getString(R.string.buy_tickets_popup_order_limit_reached),
            dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        // The rejected add leaves the cart as it was; no part of the 8 is added.
        assertEquals(listOf("Day pass" to 3), cart())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        row(store, "Day pass").findViewById<View>(R.id.buyNowButton).performClick()
        idle()
        val payment = shadowOf(store).nextStartedActivity
        assertEquals(AcceptPaymentActivity::class.java.name, payment.component!!.className)
        assertEquals("express_checkout", payment.getStringExtra("origin"))
        // Buy now leaves the cart with only this line at quantity 1, not the earlier 3.
        assertEquals(listOf("Day pass" to 1), cart())
    }

    @Test
    fun theCartChangesQuantitiesRemovesLinesAndTotals() {
        product("Day pass", 250)
        product("Week pass", 1000)
        val store = openStore()
        row(store, "Day pass").findViewById<View>(R.id.addToCartButton).performClick()
        row(store, "Week pass").findViewById<View>(R.id.addToCartButton).performClick()
        idle()

        // The toolbar's cart action starts the cart screen, which is built from that intent.
        shadowOf(store).clickMenuItem(R.id.action_shopping_cart)
        val cartScreen = Robolectric.buildActivity(NewShoppingCartActivity::class.java, shadowOf(store).nextStartedActivity).setup().get()
        // Both lambdas read fresh on each call; price formats cents with the configured currency,
        // so no assertion depends on the symbol itself.
        val total = { cartScreen.findViewById<TextView>(R.id.totalValueTextView).text.toString() }
        val price = { cents: Int -> store.confHelper.getConfigurationPurchaseOptionsCurrencySymbol(cents) }
        assertEquals(listOf("Day pass", "Week pass"), names(cartScreen, R.id.productListRecyclerView))
        // 250 + 1000 = 1250.
        assertEquals(price(1250), total())

        row(cartScreen, "Day pass").findViewById<View>(R.id.buttonPlus).performClick()
        // One more day pass: 2 × 250 + 1000 = 1500.
        assertEquals(price(1500), total())
        // The new quantity is written to the preferences at once, not only on checkout.
        assertEquals(listOf("Day pass" to 2, "Week pass" to 1), cart())

        // Checkout starts payment but the test's cart screen stays usable, so deleting is checked
        // on it afterwards.
        cartScreen.findViewById<View>(R.id.checkoutButton).performClick()
        val payment = shadowOf(cartScreen).nextStartedActivity
        assertEquals(AcceptPaymentActivity::class.java.name, payment.component!!.className)
        assertEquals("shopping_cart", payment.getStringExtra("origin"))

        row(cartScreen, "Day pass").findViewById<View>(R.id.deleteButton).performClick()
        // With the day-pass line gone only the 1000 week pass is left.
        assertEquals(price(1000), total())
        assertEquals(listOf("Week pass" to 1), cart())
        row(cartScreen, "Week pass").findViewById<View>(R.id.deleteButton).performClick()
        idle()
        // Removing the last line shows the empty-cart layout and leaves an empty JSON list behind.
        assertEquals(View.VISIBLE, cartScreen.findViewById<View>(R.id.shoppingCartEmptyLayout).visibility)
        assertEquals(emptyList<Pair<String?, Int>>(), cart())

        cartScreen.findViewById<View>(R.id.buyTicketsEmptyCartButton).performClick()
        val again = shadowOf(cartScreen).nextStartedActivity
        assertEquals(BuyTicketsActivity::class.java.name, again.component!!.className)
        // The flags must be exactly these two, so the store opens as a fresh task rather than on
        // top of the old one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, again.flags)
    }

    @Test
    fun buyingAPassAgainOpensTheStoreOnItsProduct() {
        backend.session("ned@example.org")
        // Gives the store a filter to open on, as the other store tests have.
        state.addStoreFilter("mode", "Mode", null, "Bus").type = "category"
        val ride = product("Ride pass", 250)
        // A second product the store must not show, so the narrowed list proves it opened on the
        // pass's product.
        product("Other pass", 300)
        // Issues the rider a pass of the ride product; that pass is the one bought again.
        state.issuePass("ned@example.org", ride.uuid)
        val home = TicketTabs.launch()
        val available = TicketTabs.tab(home, 1)
        // Waits until the Available tab's list shows the pass before its row is used.
        TicketTabs.showsSoon(available, R.id.available_tickets_recycler_view) { "Ride pass" in it }
        TicketTabs.row(available, R.id.available_tickets_recycler_view, 0).findViewById<View>(R.id.more_dots).performClick()
        idle()
        // The repurchase entry is in the dialog opened by the row's menu dots.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.repurchase).performClick()
        val store = Robolectric.buildActivity(BuyTicketsActivity::class.java, AppBackend.started(BuyTicketsActivity::class.java)).setup().get()

        row(store, "Ride pass")
        // Only the issued pass's product is listed; the other product is filtered out.
        assertEquals(listOf("Ride pass"), names(store, R.id.productListRecyclerView))
    }
}
