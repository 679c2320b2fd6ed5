/*
 * Checks the payment methods list opened from Settings. Methods are seeded through the app's own
 * payment calls, and runBlocking lets the test await them before any screen opens. The list must
 * show the default first and the rest in the configured order, delete a card only after
 * confirmation, and move a newly chosen default to the top. Each change is checked twice: once in
 * the rows and once by reading the methods back from the server.
 */
package co.tallato.payment_methods

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import co.tallato.AppBackend
import co.tallato.sdk.model.payment_methods.Wallet
import co.tallato.sdk.post_body.PostPaymentMethod
import co.tallato.settings.SettingsActivity
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.octa.tallato.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The rider's payment methods from the Settings menu of the shipped config, against the backend
 * stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class PaymentMethodsScreenTest {
    /**
     * A fresh backend per test, stopped after each one, so no session or method carries over.
     */
    private val backend = AppBackend()

    @After
    fun stop() = backend.stop()

    /**
     * With the default 0 this runs only tasks already due; waitFor loops pass 50 so the clock
     * moves on while the server answers.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Preorder search: a view is tested before its children, so the first match is the outermost
     * one.
     */
    private fun View.find(predicate: (View) -> Boolean): View? = if (predicate(this)) this else
        (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).find(predicate) } }

    /**
     * Only each TextView's own visibility is checked, not its parents'.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> if (visibility == View.VISIBLE && text.isNotEmpty()) listOf(text.toString()) else emptyList()
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /** Opens Settings and taps "Payment methods". */
    private fun openPaymentMethods(): PaymentMethodsActivity {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val root = settings.window.decorView
        val hasTitle = { v: View -> v is TextView && v.text.toString() == "Payment methods" }
        // Polls until the menu shows the title; the clickable view found next is the outermost one
        // holding it.
        AppBackend.waitFor { root.find(hasTitle) != null }
        root.find { it.hasOnClickListeners() && it.find(hasTitle) != null }!!.performClick()
        // Robolectric records the start but does not launch it, so the list screen is built from
        // this intent.
        val intent = shadowOf(settings).nextStartedActivity
        return Robolectric.buildActivity(PaymentMethodsActivity::class.java, intent).setup().get()
    }

    /** The list's rows (laid out), each as the texts it shows. */
    private fun PaymentMethodsActivity.rows(): List<View> {
        // Laid out at a fixed size on each call so the RecyclerView creates its rows; without this
        // childCount stays 0.
        val list = findViewById<RecyclerView>(R.id.recyclerViewPayments).apply { measure(1000, 3000); layout(0, 0, 1000, 3000) }
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Takes each row's first visible text, so a row with none throws.
     */
    private fun PaymentMethodsActivity.rowTexts() = rows().map { it.texts().first() }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun theRidersMethodsAreListedInTheConfiguredOrderOneIsDeletedAndTheDefaultChanged() = runBlocking {
        backend.session("pat@example.org")
        backend.payments.addV2PaymentMethodAsync(PostPaymentMethod("4111111111111111", "07", "2030", "Work")).await()
        backend.payments.addV2PaymentMethodAsync(PostPaymentMethod("5500000000000004", "12", "2030", "Home")).await()
        backend.payments.createWalletAsync(Wallet(nickName = "Commute")).await()
        // Offering incomm adds the cash-at-store row, the fourth one.
        backend.server.state().offerPaymentKinds("pat@example.org", "incomm")

        val screen = openPaymentMethods()
        assertEquals("Payment methods", screen.supportActionBar!!.title)
        // Four rows: two cards, the wallet and cash at a store.
        AppBackend.waitFor { screen.rows().size == 4 }
        // the default first, then the configured order: wallet, card, ..., incomm
        val cashAtStore = screen.rowTexts()[3]
        assertEquals(listOf("•••• 1111 Work", "Commute", "•••• 0004 Home"), screen.rowTexts().take(3))
        // Only the start is compared because the rest of this row's text is not pinned; the full
        // text is reused below.
        assertEquals(true, cashAtStore.startsWith("Pay cash at a store"))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tv_default_payment_header).visibility)

        // Row 2 is the Home card ending 0004; deleting asks for confirmation first.
        screen.rows()[2].findViewById<View>(R.id.buttonDeletePaymentMethod).performClick()
        idle()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppBackend.waitFor { idle(50); screen.rowTexts() == listOf("•••• 1111 Work", "Commute", cashAtStore) }
        // Reading the server's cards back shows that the deletion reached it and only 1111 is
        // left.
        assertEquals(listOf("1111"), backend.payments.getPaymentMethods(null).toBlocking().single().paymentMethods!!.cards.map { it.lastFour })

        screen.findViewById<View>(R.id.changeDefaultPaymentButton).performClick()
        // The size check keeps the poll from reading rows while the list rebinds; the radio button
        // shows that choose-default mode is on.
        AppBackend.waitFor { idle(50); screen.rows().size == 3 && screen.rows()[0].findViewById<View>(R.id.radioButtonSelectMethod).visibility == View.VISIBLE }
        // Row 1 is the wallet, so tapping it makes the wallet the default.
        screen.rows()[1].findViewById<View>(R.id.linearLayout).performClick()
        AppBackend.waitFor { idle(50); screen.rows().size == 3 && screen.rowTexts()[0] == "Commute" }
        // Once the wallet is the default it moves to the top and the radio buttons hide again.
        assertEquals(View.GONE, screen.rows()[0].findViewById<View>(R.id.radioButtonSelectMethod).visibility)
        assertEquals(true, backend.payments.getPaymentMethods(null).toBlocking().single().paymentMethods!!.storedWallets!!.wallets.single().default)
    }
}
