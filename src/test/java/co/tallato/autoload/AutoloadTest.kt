/*
 * Drives the autoload screens against AppBackend: AutoloadActivity reached from the card menu,
 * AutoloadFragment in the second tab of LoadMoneyWalletActivity, and AutoloadActivity started
 * directly to check custom amounts. Each test opens a session, seeds a fare medium or wallet and a
 * card, waits for the three server amounts, then picks a threshold and an amount. A card is picked
 * by answering the PaymentMethodsActivity request by hand before saving and confirming. The saved
 * autoload is then read back from server state, where amounts are whole cents.
 */
package co.tallato.autoload

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import co.tallato.AppBackend
import co.tallato.manage.CardMenu
import co.tallato.manage.CardMenu.opened
import co.tallato.manage.CardMenu.openCard
import co.tallato.manage.CardMenu.tap
import co.tallato.payment_methods.LoadMoneyWalletActivity
import co.tallato.payment_methods.PaymentMethodsActivity
import co.tallato.sdk.model.payment_methods.Card
import co.tallato.sdk.model.payment_methods.Wallet
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.octa.tallato.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Autoload: the card menu's "autoload" item for a fare medium, and the autoload tab of loading
 * money into a wallet. The server offers $10 / $20 / $50 when the balance falls below $5 / $10.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class AutoloadTest {

    /**
     * A new backend per test instance; tearDown stops it.
     */
    private val backend = AppBackend()
    private val email = "kim@example.org"

    @After
    fun tearDown() = backend.stop()

    /**
     * Moves the clock 50 ms as well as running queued tasks, so work posted with a short delay
     * also runs.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * Finds a radio button by its shown text; first throws if no child has that text, and the cast
     * fails if a child is not a RadioButton.
     */
    private fun View.radio(id: Int, text: String) = findViewById<RadioGroup>(id).let { group ->
        (0 until group.childCount).map { group.getChildAt(it) as RadioButton }.first { it.text == text }
    }

    /**
     * Null when no dialog has been shown yet.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    /** Picks the card in the payment methods opened for it, as the list hands a pick back. */
    private fun Activity.payWith(view: View, card: Card) {
        // The payment option button must open PaymentMethodsActivity in autoload mode, as the
        // AUTOLOAD extra checks.
        view.findViewById<Button>(R.id.buttonPaymentOption).performClick()
        val list = shadowOf(this).nextStartedActivity
        assertEquals(PaymentMethodsActivity::class.java.name, list.component!!.className)
        assertTrue(list.getBooleanExtra("AUTOLOAD", false))
        // The pick comes back as result code 103 with a one-item selected_card list.
        shadowOf(this).receiveResult(list, 103, Intent().putParcelableArrayListExtra("selected_card", arrayListOf(card)))
        idle()
    }

    private fun saveAndConfirm(view: View) {
        view.findViewById<Button>(R.id.saveAutoloadButton).performClick()
        // idle runs inside the condition so the looper advances between polls.
        AppBackend.waitFor { idle(); latestDialog()?.isShowing == true }
        // The positive button confirms the save.
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun aRiderSetsChangesAndDeletesTheAutoloadOfACard() {
        backend.session(email)
        val state = backend.server.state()
        val card = state.issueFareMedium(email, "Commute card", 300, false)
        val visa = state.addCard(email, "Visa", "4242")
        // The card menu's item in "My cards", for the card it is the menu of.
        val screen = CardMenu.myCards().run { openCard("Commute card"); tap("Autoload"); opened(AutoloadActivity::class.java).first }
        val view = screen.findViewById<View>(R.id.emptyStateLayout)
        // Three options match the server's $10, $20 and $50 offers.
        AppBackend.waitFor { idle(); view.findViewById<RadioGroup>(R.id.amountRadioGroup).childCount == 3 }
        assertEquals("Autoload", screen.supportActionBar!!.title)
        // There is no autoload yet, so the current-autoload group stays hidden.
        assertEquals(View.GONE, view.findViewById<View>(R.id.currentAutoloadGroup).visibility)

        view.radio(R.id.balanceRadioGroup, "$10.00").performClick()
        view.radio(R.id.amountRadioGroup, "$20.00").performClick()
        // Save stays disabled until a payment card is chosen.
        assertFalse(view.findViewById<Button>(R.id.saveAutoloadButton).isEnabled)
        screen.payWith(view, Card(uuid = visa.uuid, lastFour = "4242", typeName = "Visa", expirationDate = "12/2030"))
        assertEquals("•••• 4242", view.findViewById<TextView>(R.id.textViewFirstCardNumber).text.toString())
        saveAndConfirm(view)
        var saved = state.autoload(email, card.fareMediumId)
        // Amounts are stored in cents: $20.00 is 2000 and the $10.00 threshold is 1000.
        assertEquals(2000, saved["autoload_value"].asInt)
        assertEquals(1000, saved["autoload_threshold_value"].asInt)
        assertEquals(visa.uuid, saved["payments"].asJsonArray[0].asJsonObject["payment_method_uuid"].asString)
        assertEquals("Load $20.00 when the balance falls below $10.00", view.findViewById<TextView>(R.id.currentAutoloadValueTextView).text.toString())
        // Once an autoload exists, the save button is relabelled for updating.
        assertEquals("Update autoload", view.findViewById<Button>(R.id.saveAutoloadButton).text.toString())

        // A custom amount of 35 becomes a checked $35.00 option in the same group.
        view.findViewById<Button>(R.id.amountOtherButton).performClick()
        view.findViewById<EditText>(R.id.amountEditText).setText("35")
        view.findViewById<Button>(R.id.doneAmountButton).performClick()
        assertTrue(view.radio(R.id.amountRadioGroup, "$35.00").isChecked)
        saveAndConfirm(view)
        saved = state.autoload(email, card.fareMediumId)
        // $35.00 is stored as 3500 cents; the threshold is unchanged.
        assertEquals(3500, saved["autoload_value"].asInt)
        assertEquals("Load $35.00 when the balance falls below $10.00", view.findViewById<TextView>(R.id.currentAutoloadValueTextView).text.toString())

        view.findViewById<View>(R.id.deleteAutoloadImageView).performClick()
        idle()
        confirmDeletion()
        // The current-autoload group hides again once the server has deleted it.
        AppBackend.waitFor { idle(); view.findViewById<View>(R.id.currentAutoloadGroup).visibility == View.GONE }
        assertNull(state.autoload(email, card.fareMediumId))
    }

    /** Confirms the deletion, then the dialog that says it is done. */
    private fun confirmDeletion() {
        // The first positive tap confirms the deletion; the second closes the dialog that reports
        // it.
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppBackend.waitFor { idle(); latestDialog()?.findViewById<TextView>(android.R.id.message)?.text == "Your autoload is deleted." }
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun theWalletsLoadMoneyScreenSetsItsAutoloadInItsSecondTab() {
        backend.session(email)
        val state = backend.server.state()
        // The wallet's amount is also passed in the Wallet extra so the screen shows the same
        // value.
        val wallet = state.addWallet(email, "Travel wallet", 800)
        val visa = state.addCard(email, "Visa", "4242")
        val intent = Intent(backend.app, LoadMoneyWalletActivity::class.java)
            .putExtra("wallet", Wallet(uuid = wallet.uuid, nickName = "Travel wallet", availableAmount = 800))
        val screen = Robolectric.buildActivity(LoadMoneyWalletActivity::class.java, intent).setup().get()
        val tabs = screen.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("Reload", "Autoload"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Selecting the second tab creates the autoload fragment, which is then found among the
        // fragments.
        tabs.getTabAt(1)!!.select()
        idle()
        val fragment = screen.supportFragmentManager.fragments.first { it is AutoloadFragment }
        val view = fragment.requireView()
        AppBackend.waitFor { idle(); view.findViewById<RadioGroup>(R.id.amountRadioGroup).childCount == 3 }
        assertEquals("Travel wallet", view.findViewById<TextView>(R.id.autoloadCardTextView).text.toString())
        // The pager follows the selected tab, index 1.
        assertEquals(1, screen.findViewById<ViewPager>(R.id.swipeToggleViewPager).currentItem)

        view.radio(R.id.balanceRadioGroup, "$5.00").performClick()
        view.radio(R.id.amountRadioGroup, "$50.00").performClick()
        screen.payWith(view, Card(uuid = visa.uuid, lastFour = "4242", typeName = "Visa"))
        saveAndConfirm(view)
        val saved = state.autoload(email, wallet.uuid)
        // $50.00 is stored as 5000 cents and the $5.00 threshold as 500.
        assertEquals(5000, saved["autoload_value"].asInt)
        assertEquals(500, saved["autoload_threshold_value"].asInt)
    }

    @Test
    fun anotherAmountIsAWholeAmountUpToTheCardLimit() {
        backend.session(email)
        val card = backend.server.state().issueFareMedium(email, "Commute card", 300, false)
        // 30000 cents is $300.00, the most a custom amount may reach here.
        backend.server.state().setMaxCardLimit(30000)
        val screen = Robolectric.buildActivity(AutoloadActivity::class.java,
            Intent(backend.app, AutoloadActivity::class.java).putExtra("fare_media_id", card.fareMediumId)).setup().get()
        val view = screen.findViewById<View>(R.id.emptyStateLayout)
        AppBackend.waitFor { idle(); view.findViewById<RadioGroup>(R.id.amountRadioGroup).childCount == 3 }
        view.findViewById<Button>(R.id.amountOtherButton).performClick()
        // Done with nothing typed shows the amount error.
        view.findViewById<Button>(R.id.doneAmountButton).performClick()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.amountErrorTextView).visibility)

        val amount = view.findViewById<EditText>(R.id.amountEditText)
        "301".forEach { amount.text.append(it.toString()) }
        // $301 would pass the $300 a card may hold: that digit is not taken.
        assertEquals("30", amount.text.toString())
        // Appending "0" makes 300, exactly the limit, so the digit is kept.
        amount.text.append("0")
        view.findViewById<Button>(R.id.doneAmountButton).performClick()
        assertTrue(view.radio(R.id.amountRadioGroup, "$300.00").isChecked)
        // A valid amount hides the error and checks a $300.00 option.
        assertEquals(View.GONE, view.findViewById<View>(R.id.amountErrorTextView).visibility)

        // A digit typed before the others is checked where it lands: "1" before "30" makes $130.
        amount.setText("30")
        // The inserted digit is checked at the start: 130 is under 300, so it is accepted.
        amount.text.insert(0, "1")
        assertEquals("130", amount.text.toString())
    }
}
