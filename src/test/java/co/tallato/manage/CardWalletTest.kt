/*
 * Tests the card-wallet home that takes the place of the tabs when the organization's
 * configuration has fare medium rows, and adding a virtual or physical card through the
 * create-or-link screen. It also holds CardWallet, which the card screen tests share. CardWallet
 * switches those rows on in the loaded configuration, launches the home from the splash, and polls
 * the wallet's list. Each test here calls configure before open, and open casts the home's
 * fragment to FareMediumFragment. Tests seed the backend's state, drive the screens on
 * Robolectric's paused main looper, and poll with AppBackend.waitFor until the UI or the server
 * shows the result. tearDown runs the restore actions and then stops the backend.
 */
package co.tallato.manage

import android.app.Activity
import android.content.ContextWrapper
import android.os.Looper
import android.view.View
import android.widget.Button
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.core.view.descendants
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import co.tallato.AppBackend
import co.tallato.manage.createOrLinkVirtualCard.CreateOrLinkCardActivity
import co.tallato.manage.createOrLinkVirtualCard.createVirtualCard.CreateVirtualCardFragment
import co.tallato.manage.createOrLinkVirtualCard.linkExistingCard.LinkExistingCardFragment
import co.tallato.sdk.TallatoSDK
import co.tallato.sdk.model.config.NativeV3Configuration
import co.tallato.sdk.model.config.Organization
import co.tallato.sdk.model.config.PassViewRowConfiguration
import co.tallato.sdk.model.config.RowType
import co.tallato.splash.SplashScreenActivity
import co.tallato.use_tickets.FareMediumFragment
import co.tallato.use_tickets.TicketTabs
import co.tallato.use_tickets.UseTicketsActivity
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
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The home of an organization whose configuration has fare medium rows: the card wallet in place
 * of the tabs, with the rider's cards from the server.
 */
@RunWith(RobolectricTestRunner::class)
class CardWalletTest {
    /**
     * A new backend per test method, since JUnit builds a new instance for each test.
     */
    private val backend = AppBackend()
    /**
     * Undo actions for the reflective configuration changes, run in tearDown so that later tests
     * see the original values.
     */
    private val restore = mutableListOf<() -> Unit>()

    @After
    fun tearDown() {
        restore.forEach { it() }
        backend.stop()
    }

    @Test
    fun theHomeShowsTheRidersCardsAndOffersToAddOneWhenThereIsNone() {
        CardWallet.configure(restore)
        backend.session("kim@example.org")
        val state = backend.server.state()
        // 1250 cents, listed below as $12.50, with one pass added to the card.
        val commute = state.issueFareMedium("kim@example.org", "Commute", 1250, false)
        state.addFare(commute.uuid, "pass", "Day pass", 500)
        // The second card gets state value 2, with which the test expects it listed as blocked.
        state.issueFareMedium("kim@example.org", "Spare", 0, true).state = 2

        val wallet = CardWallet.open()
        // The poll waits for both cards and also for the pass text on the first, since the row's
        // contents may fill in later than the row count.
        val cards = CardWallet.cardsSoon(wallet) { it.size == 2 && it[0].contains("Day pass") }
        assertTrue(cards[0].containsAll(listOf("Commute", "$12.50", "Day pass")))
        // The card's QR code, drawn by the app's Glide loader from the sealed payload.
        val card = TicketTabs.row(wallet, R.id.fare_medium_recycler_view, 0) as ViewGroup
        // The image is loaded asynchronously, so the test polls until the view is shown with a
        // drawable set.
        AppBackend.waitFor { card.descendants.any { it.id == co.tallato.sdk.R.id.image && it.isShown && (it as ImageView).drawable != null } }
        // The blocked title and message are expected as one text, joined by a newline.
        assertTrue(cards[1].containsAll(listOf("Spare", wallet.getString(R.string.fare_medium_card_blocked) + "\n"
            + wallet.getString(R.string.fare_medium_card_blocked_message))))

        // A second rider with no cards, on the same backend, for the empty wallet.
        backend.session("lee@example.org")
        val empty = CardWallet.open()
        AppBackend.waitFor { empty.requireView().findViewById<View>(R.id.ll_no_virtual_fare_medium).visibility == View.VISIBLE }
        empty.requireView().findViewById<Button>(R.id.btn_use_tickets_no_fare_medium).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Drains every activity the wallet started and looks for the add-card screen among them.
        assertTrue(generateSequence { shadowOf(empty.requireActivity()).nextStartedActivity }
            .any { it.component?.className == CreateOrLinkCardActivity::class.java.name })
    }

    @Test
    fun aRiderCreatesAVirtualCardAndLinksAPhysicalOneAndTheWalletListsThem() {
        CardWallet.configure(restore)
        backend.session("kim@example.org")
        val state = backend.server.state()
        // A physical card the server will accept only with this number and security code.
        state.addPhysicalCard("6011000011112222", "123")

        val create = addCard().fragment<CreateVirtualCardFragment>()
        val spinner = create.requireView().findViewById<Spinner>(R.id.spinnerCategory)
        // The categories come from the server, so the test waits for both before checking the
        // default.
        AppBackend.waitFor { spinner.adapter?.count == 2 }
        assertEquals("Adult", spinner.selectedItem)
        // The spaces around the nickname are trimmed away before it is stored, as the server's
        // copy shows.
        create.requireView().findViewById<EditText>(R.id.editTextCardNickname).setText(" Phone card ")
        create.requireView().findViewById<Button>(R.id.buttonCreateVirtualCard).performClick()
        AppBackend.waitFor { create.requireView().findViewById<View>(R.id.linearLayoutOrderSuccessful).visibility == View.VISIBLE }
        val virtual = state.fareMedia("kim@example.org").single()
        assertEquals("Phone card" to "Adult", virtual.nickname to virtual.fareCategory.fareCategoryName)
        create.requireView().findViewById<Button>(R.id.buttonMyTickets).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(create.requireActivity()).resultCode)
        // Finishing with RESULT_OK hands control back to the screen that opened the add-card
        // screen.
        assertTrue(create.requireActivity().isFinishing)

        // The wallet now lists a card, so the add-card screen opens as its own.
        val link = Robolectric.buildActivity(CreateOrLinkCardActivity::class.java).setup().get().also { idle() }
            .fragment<LinkExistingCardFragment>()
        val button = link.requireView().findViewById<Button>(R.id.buttonLinkExistingCard)
        link.requireView().findViewById<EditText>(R.id.editTextCardNumber).setText("6011000011112222")
        // The number alone does not enable the link button.
        assertFalse(button.isEnabled)
        // A wrong code enables the button but is refused by the server, which brings up an error
        // dialog.
        link.requireView().findViewById<EditText>(R.id.editTextSecurityCode).setText("999")
        link.requireView().findViewById<EditText>(R.id.editTextCardNickname).setText("Bus card")
        button.performClick()
        // This screen's dialog: a screen of the test before may still report a call that its server's stop cut off.
        fun answer() = ShadowDialog.getShownDialogs().lastOrNull { d -> d.isShowing && generateSequence(d.context) { (it as? ContextWrapper)?.baseContext }.any { it === link.requireActivity() } }
        AppBackend.waitFor { answer() != null }
        assertEquals("The card number or security code is not valid", answer()!!.findViewById<TextView>(android.R.id.message).text.toString())
        // Dismissing clears the dialog so that the retry with the right code gets a fresh answer.
        answer()!!.dismiss()
        link.requireView().findViewById<EditText>(R.id.editTextSecurityCode).setText("123")
        button.performClick()
        AppBackend.waitFor { link.requireView().findViewById<View>(R.id.linearLayoutOrderSuccessful).visibility == View.VISIBLE }
        link.requireView().findViewById<Button>(R.id.buttonMyTickets).performClick()
        // The result tells the opener that a physical card was linked.
        assertTrue(shadowOf(link.requireActivity()).resultIntent.getBooleanExtra("isPhysicalCardLinked", false))

        // A fresh home lists both cards in the order they were added.
        CardWallet.cardsSoon(CardWallet.open()) { it.size == 2 && it[0].contains("Phone card") && it[1].contains("Bus card") }
    }

    @Test
    fun aMandatoryNicknameKeepsCreateOffUntilItHoldsMoreThanSpaces() {
        CardWallet.configure(restore)
        val config = TallatoSDK.SDKUtility.getConf().clients.customerMobile
        // Private field on the shared configuration, set by reflection and set back to false by
        // restore.
        val field = NativeV3Configuration::class.java.getDeclaredField("fareMediumNicknameMandatory").apply { isAccessible = true }
        field.set(config, true)
        restore += { field.set(config, false) }
        backend.session("kim@example.org")

        val create = addCard().fragment<CreateVirtualCardFragment>()
        val button = create.requireView().findViewById<Button>(R.id.buttonCreateVirtualCard)
        val nickname = create.requireView().findViewById<EditText>(R.id.editTextCardNickname)
        assertFalse(button.isEnabled)
        nickname.setText("   ")
        // A nickname of spaces only counts as empty.
        assertFalse(button.isEnabled)
        nickname.setText("Phone")
        assertTrue(button.isEnabled)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** From the empty wallet's button, the add-card screen. */
    private fun addCard(): CreateOrLinkCardActivity {
        val wallet = CardWallet.open()
        AppBackend.waitFor { wallet.requireView().findViewById<View>(R.id.ll_no_virtual_fare_medium).visibility == View.VISIBLE }
        wallet.requireView().findViewById<Button>(R.id.btn_use_tickets_no_fare_medium).performClick()
        idle()
        // The intent the wallet started is fed to a new activity, as if the system had launched
        // it.
        val intent = AppBackend.started(CreateOrLinkCardActivity::class.java)
        return Robolectric.buildActivity(CreateOrLinkCardActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * single() fails the test if the screen holds none or more than one fragment of this type.
     */
    private inline fun <reified T : Fragment> CreateOrLinkCardActivity.fragment(): T =
        supportFragmentManager.fragments.filterIsInstance<T>().single()
}

/** The card wallet's configuration and screen, for the tests of the card screens. */
object CardWallet {

    /** Puts fare medium rows into the loaded configuration until [restore] runs. */
    fun configure(restore: MutableList<() -> Unit>) {
        val organization = TallatoSDK.SDKUtility.getConf().organization
        val field = Organization::class.java.getDeclaredField("fareMediumRowConfigurations").apply { isAccessible = true }
        // The old list is kept so that restore can put it back.
        val old = field.get(organization)
        // Each pair is an item key and the row it goes in. The list is wrapped as
        // PassViewRowConfiguration objects, the form the organization's field holds.
        field.set(organization, listOf("display_name" to 0, "IMAGE" to 1, "stored_value" to 2, "products_available" to 2,
            "active_fare" to 3, "transfer_time" to 3).map { (item, row) -> PassViewRowConfiguration(RowType(item, row)) })
        restore += { field.set(organization, old) }
    }

    /** Launches the app from the splash; the home's card wallet. */
    fun open(): FareMediumFragment {
        // The splash starts the home once set up; the home is built from that started intent.
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        val home = Robolectric.buildActivity(UseTicketsActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        // The wallet fragment sits in the home's fragment container.
        return home.supportFragmentManager.findFragmentById(R.id.fragment) as FareMediumFragment
    }

    /** The visible texts of each card, once [condition] holds. */
    fun cardsSoon(wallet: FareMediumFragment, condition: (List<List<String>>) -> Boolean): List<List<String>> {
        // Holds the last texts read, returned once the condition accepts them.
        var cards = emptyList<List<String>>()
        AppBackend.waitFor {
            // Moves the clock 50 ms per poll so that delayed work, such as loading, gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            val list = wallet.requireView().findViewById<RecyclerView>(R.id.fare_medium_recycler_view)
            // Reads every adapter position through TicketTabs.row, not just the laid-out children,
            // giving one list of texts per card.
            cards = (0 until list.adapter!!.itemCount).map { TicketTabs.texts(TicketTabs.row(wallet, R.id.fare_medium_recycler_view, it)) }
            condition(cards)
        }
        return cards
    }
}
