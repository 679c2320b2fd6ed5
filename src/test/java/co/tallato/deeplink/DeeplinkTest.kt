package co.tallato.deeplink

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import co.tallato.AppBackend
import co.tallato.use_tickets.UseTicketsActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.octa.tallato.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Deep links: a credit link on the tickets home credits the linked product to the rider and the
 * Available tab reports it.
 */
@RunWith(RobolectricTestRunner::class)
class DeeplinkTest {

    private val backend = AppBackend()

    @After
    fun tearDown() = backend.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** The tickets home as a link opens it (with deepLinkUrl). */
    private fun openHome(link: String): UseTicketsActivity =
        Robolectric.buildActivity(UseTicketsActivity::class.java,
            Intent(backend.app, UseTicketsActivity::class.java).putExtra("deepLinkUrl", link)).setup().get().also { idle() }

    private fun UseTicketsActivity.available(): Fragment =
        supportFragmentManager.findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + 1)!!

    private fun Fragment.rows(): Int = requireView().findViewById<RecyclerView>(R.id.available_tickets_recycler_view).adapter!!.itemCount

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun aCreditLinkCreditsItsProductAndTheAvailableTabSaysSo() {
        val token = backend.session("kim@example.org")
        val state = backend.server.state()
        val product = state.addPassProduct("Event pass", 1, 3 * 3600)

        val home = openHome("https://tallato.example/applink/credit?product_id=${product.uuid}&quantity=2&oauth_token=$token")
        AppBackend.waitFor { idle(); latestDialog()?.isShowing == true }
        assertEquals(home.getString(R.string.popup_credit_pass_success), latestDialog()!!.message())
        assertEquals(listOf("Event pass", "Event pass"), state.passes("kim@example.org").map { it.labelName })
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppBackend.waitFor { idle(); home.available().rows() == 2 }
    }

    @Test
    fun aLinkForAnotherAccountIsRefusedAndANonNumericQuantityCreditsNothing() {
        backend.session("kim@example.org")
        val state = backend.server.state()
        val product = state.addPassProduct("Event pass", 1, 3 * 3600)
        openHome("https://tallato.example/applink/credit?product_id=${product.uuid}&oauth_token=someone-elses")
        AppBackend.waitFor { idle(); latestDialog()?.isShowing == true }
        assertEquals("the link is not for this account", latestDialog()!!.message())
        ShadowDialog.reset()

        // The quantity can't be read: the tab loads the passes as usual, with nothing credited.
        state.issuePass("kim@example.org", state.addPassProduct("Day pass", 0, 0).uuid)
        val home = openHome("https://tallato.example/applink/credit?product_id=${product.uuid}&quantity=two&oauth_token=x")
        AppBackend.waitFor { idle(); home.available().rows() == 1 }
        assertNull(latestDialog())
        assertEquals(listOf("Day pass"), state.passes("kim@example.org").map { it.labelName })
    }
}
