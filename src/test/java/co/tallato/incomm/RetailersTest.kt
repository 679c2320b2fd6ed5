/*
 * Runs the cash-payment flow for an InComm order. An order is seeded on the server, its barcode is
 * fetched through the payments repository, and SelectRetailerActivity is opened with the barcode,
 * amount and order uuid extras. The first test lets the screen search by the user's stored zip
 * code and follows a store to RetailerDetailsActivity. The second switches to device location,
 * using shadowed Play Services location classes and a simulated GPS position, and searches within
 * a wider radius. Results are read from the visible recycler rows after idling the main looper.
 */
package co.tallato.incomm

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendState
import co.tallato.AppBackend
import co.tallato.domain.model.incomm.IncommBarcodeDetail
import co.tallato.incomm.retailer_details.RetailerDetailsActivity
import com.google.android.material.textfield.TextInputLayout
import de.talnolor.FusedLocationStandIn
import kotlinx.coroutines.runBlocking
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
import java.time.Duration

/**
 * Paying an InComm order in cash: the stores near the rider (their zip code, or the device's
 * location) and the barcode to show at the chosen one, started as checkout and the receipt start it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class RetailersTest {

    private val backend = AppBackend()
    private val email = "kim@example.org"

    @After
    fun tearDown() = backend.stop()

    /**
     * Advances the paused main looper by 50 ms so posted work runs.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** The signed-in rider's InComm order, as the receipt hands it on: its barcode and amount. */
    private fun selectRetailer(): SelectRetailerActivity {
        // Uses the fixed email, so each test opens a session for that same user before calling
        // this.
        val order = backend.server.state().addIncommOrder(email, "Metro Transit", null)
        // runBlocking waits for the barcode call, and its data is passed on as the parcelable
        // extra.
        val barcode = runBlocking { backend.payments.getIncommBarcodeDetails(order.uuid) }.data
        val intent = Intent(backend.app, SelectRetailerActivity::class.java)
            .putExtra("INCOMM_BARCODE_DETAIL", barcode)
            .putExtra("ORDER_INCOMM_AMOUNT", 1500)
            .putExtra("INTENT_INCOMM_ORDER_UUID", order.uuid)
        // setup() brings the screen to resumed before the test reads it.
        return Robolectric.buildActivity(SelectRetailerActivity::class.java, intent).setup().get()
    }

    private fun SelectRetailerActivity.stores(): List<View> {
        val list = findViewById<RecyclerView>(R.id.retailersListRecyclerView)
        // Returns no rows while the list is hidden, so waiting for a non-empty result also waits
        // for the list to be shown. childCount counts only laid-out rows, so rows beyond the
        // screen height are not returned.
        return if (list.visibility != View.VISIBLE) emptyList() else (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun storesNearTheRidersZipCodeLeadToTheBarcodeToPayWith() {
        val state = backend.server.state()
        state.addRetailer("Corner Mart", null, "1 Main St, Springfield 90012", 34.05, -118.24)
        state.addRetailer("Elm Market", null, "9 Elm St, Shelbyville 80210", 39.68, -104.96)
        backend.session(email)
        // The stored address gives the zip code that the screen fills in and searches by.
        state.user(email).addresses = listOf(BackendState.Address().apply { postalCode = "90012" })
        val screen = selectRetailer()

        AppBackend.waitFor { idle(); screen.stores().isNotEmpty() }
        assertEquals("90012", screen.findViewById<TextInputLayout>(R.id.zipCodeTextInputLayout).editText!!.text.toString())
        // With the 5 mi default radius only the store at that zip code is found, not the one at
        // the distant zip code.
        assertEquals("5 mi", screen.findViewById<Spinner>(R.id.distanceSpinner).selectedItem.toString())
        assertEquals(listOf("Corner Mart"), screen.stores().map { it.text(R.id.textViewRetailerName) })
        assertEquals("1 Main St, Springfield 90012", screen.stores()[0].text(R.id.textViewRetailerAddress))

        // Tapping a row starts the details screen with the barcode extra passed on, and the screen
        // shows its account number.
        screen.stores()[0].performClick()
        val started = shadowOf(screen).nextStartedActivity
        assertEquals(RetailerDetailsActivity::class.java.name, started.component!!.className)
        // The started intent is built by hand, because Robolectric records started activities
        // without launching them.
        val details = Robolectric.buildActivity(RetailerDetailsActivity::class.java, started).setup().get()
        idle()
        val barcode = started.getParcelableExtra<IncommBarcodeDetail>("INCOMM_BARCODE_DETAIL")!!
        assertEquals("Scan this barcode at Corner Mart", details.findViewById<TextView>(R.id.retailerDetailsSubtitleTextView).text.toString())
        assertEquals("Metro Transit", details.findViewById<TextView>(R.id.paymentToOrgTextView).text.toString())
        assertEquals(barcode.accountNumber, details.findViewById<TextView>(R.id.barcodeNumberTextView).text.toString())
        // The shipped organization sells fare media: the button leads to its cards.
        assertEquals(View.VISIBLE, details.findViewById<Button>(R.id.goToManageScreenButton).visibility)
    }

    @Test
    @Config(shadows = [FusedLocationStandIn.PlayServices::class, FusedLocationStandIn.FusedProvider::class, FusedLocationStandIn.LocationSettings::class],
        instrumentedPackages = ["com.google.android.gms.common", "com.google.android.gms.location"])
    /**
     * The shadows replace Play Services availability, the fused provider and the location
     * settings, and the listed packages are instrumented so those shadows take effect.
     */
    fun inLocationModeTheStoresAreThoseWithinTheRadiusOfTheDevice() {
        val state = backend.server.state()
        state.addRetailer("Corner Mart", null, "1 Main St, Springfield 90012", 34.050, -118.240)
        state.addRetailer("Next Door", null, "3 Main St, Springfield 90012", 34.051, -118.241)
        state.addRetailer("Elm Market", null, "9 Elm St, Shelbyville 80210", 39.68, -104.96)
        backend.session(email)
        // Fine location is granted up front so the location request is allowed.
        shadowOf(backend.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val screen = selectRetailer()
        idle()

        // Tapping the location icon starts the location request.
        screen.findViewById<View>(R.id.locationImageView).performClick()
        idle()
        val gps = screen.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // This position lies between Corner Mart and Next Door, about a tenth of a mile apart, and
        // hundreds of miles from Elm Market.
        shadowOf(gps).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 34.0505; longitude = -118.2405 })
        idle()
        // In location mode the zip field reads Current location and a cancel icon appears.
        assertEquals("Current location", screen.findViewById<TextInputLayout>(R.id.zipCodeTextInputLayout).editText!!.text.toString())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.cancelImageView).visibility)

        // Spinner index 4 picks a wider radius before searching. Both nearby stores must appear,
        // in any order, so they are compared as a set.
        screen.findViewById<Spinner>(R.id.distanceSpinner).setSelection(4)
        screen.findViewById<Button>(R.id.searchRetailerButton).performClick()
        AppBackend.waitFor { idle(); screen.stores().size == 2 }
        assertEquals(setOf("Corner Mart", "Next Door"), screen.stores().map { it.text(R.id.textViewRetailerName) }.toSet())

        // Cancelling leaves location mode: the location icon comes back and the zip field can be
        // edited again.
        screen.findViewById<View>(R.id.cancelImageView).performClick()
        idle()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.locationImageView).visibility)
        assertTrue(screen.findViewById<TextInputLayout>(R.id.zipCodeTextInputLayout).editText!!.isEnabled)
    }
}
