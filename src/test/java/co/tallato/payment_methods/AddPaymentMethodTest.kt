/*
 * Walks each way of adding a payment method through the real screens under Robolectric, against an
 * AppBackend whose server is seeded with sessions, accepted payment kinds and approved PayPal
 * nonces. The screens chain by started activity: each screen's next intent is taken from the
 * shadow and opened with open, and each result is passed back by hand with receiveResult. Views
 * are read with small tree helpers instead of ids wherever the layout has none. configure changes
 * one field of the loaded app configuration by reflection and queues its undo in restore, which
 * stop runs after each test. Outcomes are confirmed by querying the payments API for what the
 * server stored.
 */
package co.tallato.payment_methods

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import co.tallato.AppBackend
import co.tallato.addPaymentMethods.AddPaymentMethodsActivity
import co.tallato.add_payment_card.AddPaymentCardActivity
import co.tallato.add_payment_card.nmi.NMIAddCardWebViewFragment
import co.tallato.add_payment_card.validators.CardExpirationValidator
import co.tallato.sdk.TallatoSDK
import co.tallato.sdk.model.config.NativeV3Configuration
import co.tallato.settings.SettingsActivity
import com.braintreepayments.api.PayPalClient
import com.google.android.material.textfield.TextInputLayout
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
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
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Adding a payment method: the kinds the server accepts, a card on the app's form or on the NMI
 * form page, a PayPal account through the PayPal flow; against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class AddPaymentMethodTest {
    private val backend = AppBackend()
    /**
     * Undo actions queued by configure, run after each test.
     */
    private val restore = mutableListOf<() -> Unit>()

    @After
    fun stop() {
        restore.forEach { it() }
        // The nonce set on PayPalClient for the PayPal test is cleared so it does not carry into
        // later tests.
        PayPalClient.approvedNonce = null
        backend.stop()
    }

    /**
     * Advances the main looper's clock by millis and runs everything due, which covers delayed
     * posts as well as pending work.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Depth-first in child order; the view itself is tested before its children, so an ancestor
     * matches before its descendants.
     */
    private fun View.find(predicate: (View) -> Boolean): View? = if (predicate(this)) this else
        (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).find(predicate) } }

    /**
     * Collects visible, non-empty TextView texts in tree order; other leaf views contribute
     * nothing.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> if (visibility == View.VISIBLE && text.isNotEmpty()) listOf(text.toString()) else emptyList()
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /**
     * Measures and lays the list out at a fixed size so that its rows exist without a window
     * drawing it.
     */
    private fun RecyclerView.rows(): List<View> {
        measure(1000, 3000)
        layout(0, 0, 1000, 3000)
        return (0 until childCount).map { getChildAt(it) }
    }

    /**
     * Appends one character at a time so that input filters and text watchers see every keystroke,
     * as when a user types.
     */
    private fun EditText.type(text: String) = text.forEach { append(it.toString()) }

    /** Sets a value of the loaded configuration for this test. */
    private fun configure(name: String, value: Any?) {
        val config = TallatoSDK.SDKUtility.getConf().clients.customerMobile
        // Reflection reaches a field that has no setter; the old value is saved first so the
        // change can be undone.
        val field = NativeV3Configuration::class.java.getDeclaredField(name).apply { isAccessible = true }
        val old = field.get(config)
        field.set(config, value)
        restore += { field.set(config, old) }
    }

    private fun <A : Activity> open(screen: Class<A>, intent: Intent) = Robolectric.buildActivity(screen, intent).setup()

    @Test
    fun anAmericanExpressCardIsAddedFromThePaymentMethodsScreenAndListed() {
        backend.session("max@example.org")
        // The server accepts Visa, American Express and PayPal for this session.
        backend.server.state().setAcceptedPayments(null, "visa", "americanexpress", "paypal")
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val hasTitle = { v: View -> v is TextView && v.text.toString() == "Payment methods" }
        AppBackend.waitFor { settings.window.decorView.find(hasTitle) != null }
        // Depth-first, this finds the outermost clickable view that contains the title, which is
        // the settings row.
        settings.window.decorView.find { it.hasOnClickListeners() && it.find(hasTitle) != null }!!.performClick()
        val methods = open(PaymentMethodsActivity::class.java, shadowOf(settings).nextStartedActivity).get()
        val add = methods.findViewById<View>(R.id.addPaymentMethodButton)
        // the list is in and so are the kinds the server accepts
        val accepted = PaymentsFragment::class.java.getDeclaredField("acceptedPayments").apply { isAccessible = true }
        AppBackend.waitFor { add.visibility == View.VISIBLE && accepted.get(methods.supportFragmentManager.fragments.single()) != null }

        add.performClick()
        val kindsIntent = shadowOf(methods).nextStartedActivityForResult.intent
        val kinds = open(AddPaymentMethodsActivity::class.java, kindsIntent).get()
        val kindList = kinds.findViewById<RecyclerView>(R.id.recyclerViewPaymentMethods)
        // Three kinds appear, one of them a commuter benefits card, which is not among the
        // server's accepted names.
        AppBackend.waitFor { kindList.rows().size == 3 }
        val kindRows = kindList.rows()
        assertEquals(listOf("Credit or debit card", "Add a PayPal account", "Commuter benefits card"),
            kindRows.map { it.texts().firstOrNull() ?: it.contentDescription.toString() })

        kindRows[0].performClick()
        val cardIntent = shadowOf(kinds).nextStartedActivityForResult.intent
        val card = open(AddPaymentCardActivity::class.java, cardIntent).get()
        AppBackend.waitFor { card.findViewById<EditText>(R.id.editTextCard) != null }
        // Typing the 15 digits char by char lets the field group them 4-6-5, as checked below.
        card.findViewById<EditText>(R.id.editTextCard).type("378282246310005")
        card.findViewById<EditText>(R.id.editTextExpiration).type("1230")
        card.findViewById<EditText>(R.id.editTextCVV).type("1234")
        card.findViewById<EditText>(R.id.editTextAddress).type("1 Main St")
        card.findViewById<EditText>(R.id.editTextZipCode).type("02139")
        card.findViewById<EditText>(R.id.editTextLabel).type("Travel")
        assertEquals("3782 822463 10005", card.findViewById<EditText>(R.id.editTextCard).text.toString())
        assertEquals("12/30", card.findViewById<EditText>(R.id.editTextExpiration).text.toString())
        assertNull(card.findViewById<TextInputLayout>(R.id.textInputLayoutCard).error)
        // The save button enables only after the fields' debounce, so the looper is advanced in 50
        // ms steps until it does.
        AppBackend.waitFor { idle(50); card.findViewById<View>(R.id.buttonSave).isEnabled }
        card.findViewById<View>(R.id.buttonSave).performClick()
        AppBackend.waitFor { idle(50); card.isFinishing }
        // The card screen finishes with code 700; this test does not read into the value.
        assertEquals(700, shadowOf(card).resultCode)

        shadowOf(kinds).receiveResult(cardIntent, 700, shadowOf(card).resultIntent)
        // Receiving the card screen's result finishes the kinds screen, whose own result is then
        // passed on to the payment methods screen.
        assertTrue(kinds.isFinishing)
        shadowOf(methods).receiveResult(kindsIntent, shadowOf(kinds).resultCode, shadowOf(kinds).resultIntent)
        val list = methods.findViewById<RecyclerView>(R.id.recyclerViewPayments)
        AppBackend.waitFor { idle(50); list.rows().size == 1 }
        // The listed card shows its last four digits with the label, and the expiry with a
        // four-digit year.
        assertEquals(listOf("•••• 0005 Travel", "12/2030"), list.rows()[0].texts())
        assertEquals("Card added", (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(R.id.alertTitle)?.text.toString())
        // The server stored the card under the American Express brand.
        assertEquals("American Express", backend.payments.getPaymentMethods(null).toBlocking().single().paymentMethods!!.cards.single().typeName)
    }

    @Test
    fun aCardBrandTheServerDoesNotAcceptIsRefusedAndNotSent() {
        backend.session("ivy@example.org")
        val card = open(AddPaymentCardActivity::class.java, Intent(RuntimeEnvironment.getApplication(), AddPaymentCardActivity::class.java)
            .putStringArrayListExtra("accepted_payments", arrayListOf("visa"))).get()
        // With only Visa accepted, a 6011-prefixed number is flagged as an unsupported card type.
        card.findViewById<EditText>(R.id.editTextCard).type("6011111111111117")
        card.findViewById<EditText>(R.id.editTextExpiration).type("1230")
        card.findViewById<EditText>(R.id.editTextCVV).type("123")
        card.findViewById<EditText>(R.id.editTextAddress).type("1 Main St")
        card.findViewById<EditText>(R.id.editTextZipCode).type("02139")
        assertEquals(card.getString(R.string.add_card_unsupported_card_type_error),
            card.findViewById<TextInputLayout>(R.id.textInputLayoutCard).error)
        card.findViewById<View>(R.id.buttonSave).performClick()
        // Save is tapped while the field is in error; after 300 ms the screen is still open.
        idle(300)
        assertFalse(card.isFinishing)
        // the button follows the fields after their debounce, which runs on real time
        AppBackend.waitFor { idle(50); !card.findViewById<View>(R.id.buttonSave).isEnabled }
        // The refused card never reached the server.
        assertEquals(emptyList<Any>(), backend.payments.getPaymentMethods(null).toBlocking().single().paymentMethods!!.cards)
    }

    @Test
    fun withTheCardholderFieldsRequiredACardIsSentOnlyWithThem() {
        // Requires the cardholder fields, which the first attempt leaves empty.
        configure("additionalCcFieldsRequired", true)
        backend.session("una@example.org")
        val card = open(AddPaymentCardActivity::class.java, Intent(RuntimeEnvironment.getApplication(), AddPaymentCardActivity::class.java)).get()
        card.findViewById<EditText>(R.id.editTextCard).type("4111111111111111")
        card.findViewById<EditText>(R.id.editTextExpiration).type("1230")
        card.findViewById<EditText>(R.id.editTextCVV).type("123")
        card.findViewById<EditText>(R.id.editTextAddress).type("1 Main St")
        card.findViewById<EditText>(R.id.editTextZipCode).type("02139")
        card.findViewById<View>(R.id.buttonSave).performClick()
        idle(300)
        // The first missing field shows its error, and nothing is sent.
        assertEquals(card.getString(R.string.payment_first_name_is_invalid), card.findViewById<TextInputLayout>(R.id.textInputLayoutFirstName).error)
        assertEquals(emptyList<Any>(), backend.payments.getPaymentMethods(null).toBlocking().single().paymentMethods!!.cards)

        card.findViewById<EditText>(R.id.editTextFirstName).type("Una")
        card.findViewById<EditText>(R.id.editTextLastName).type("Ray")
        card.findViewById<EditText>(R.id.editTextCity).type("Boston")
        card.findViewById<EditText>(R.id.editTextEmail).type("una@example.org")
        card.findViewById<View>(R.id.buttonSave).performClick()
        AppBackend.waitFor { idle(50); card.isFinishing }
        // Once the cardholder fields are filled, the same form saves and the server holds the card
        // ending 1111.
        assertEquals(listOf("1111"), backend.payments.getPaymentMethods(null).toBlocking().single().paymentMethods!!.cards.map { it.lastFour })
    }

    @Test
    fun theExpiryTakesMonthAndYearAndRefusesAPastMonth() {
        val expiry = CardExpirationValidator()
        // The validator acts both as an input filter and as a text watcher, as on the card form.
        val field = EditText(RuntimeEnvironment.getApplication()).apply {
            filters = arrayOf(expiry)
            addTextChangedListener(expiry)
        }
        field.type("07305")
        // The slash is inserted after the month and the fifth digit is dropped: "07305" becomes
        // "07/30".
        assertEquals("07/30", field.text.toString())
        assertTrue(expiry.isValid())
        field.setText("0120")
        assertEquals("01/20", field.text.toString())
        assertTrue(expiry.hasFullLengthText())
        // The length is complete, but January 2020 is a past month.
        assertFalse(expiry.isValid())
        field.setText("1330")
        // Month 13 is refused.
        assertFalse(expiry.isValid())
    }

    @Test
    fun aPayPalAccountApprovedInThePayPalFlowIsSavedOnTheServer() {
        backend.session("zoe@example.org")
        // The server will accept this nonce as the PayPal account with the given email.
        backend.server.state().approvePayPalNonce("nonce-1", "zoe@paypal.example")
        PayPalClient.approvedNonce = "nonce-1"
        val controller = open(AddPaymentMethodsActivity::class.java, Intent(RuntimeEnvironment.getApplication(), AddPaymentMethodsActivity::class.java)
            .putStringArrayListExtra("accepted_payments", arrayListOf("visa", "paypal")))
        val kinds = controller.get()
        val list = kinds.findViewById<RecyclerView>(R.id.recyclerViewPaymentMethods)
        // the PayPal client starts once the server's token is in
        AppBackend.waitFor { idle(50); kinds.window.decorView.find { it is TextView && it.text == kinds.getString(R.string.loading) && it.isShown } == null }
        AppBackend.waitFor { list.rows().size == 3 }
        list.rows()[1].performClick()
        // Tapping the PayPal row brings the loading text back while the PayPal flow starts.
        AppBackend.waitFor { idle(50); kinds.window.decorView.find { it is TextView && it.text == kinds.getString(R.string.loading) && it.isShown } != null }
        // Real time passes here as well as looper time before the return from PayPal is simulated.
        Thread.sleep(200)
        // back from the PayPal flow
        controller.pause().resume()
        AppBackend.waitFor { idle(50); kinds.isFinishing }
        // The kinds screen finishes with code 108, and the server lists the approved PayPal email.
        assertEquals(108, shadowOf(kinds).resultCode)
        assertEquals(listOf("zoe@paypal.example"),
            backend.payments.getPaymentMethods(null).toBlocking().single().paymentMethods!!.paypalList.map { it.email })
    }

    @Test
    fun withNmiTheCardIsAddedOnTheFormPageOfTheServer() {
        configure("nmiEnabled", true)
        backend.session("nia@example.org")
        val card = open(AddPaymentCardActivity::class.java, Intent(RuntimeEnvironment.getApplication(), AddPaymentCardActivity::class.java)).get()
        val web = shadowOf(card.findViewById<WebView>(R.id.webView))
        // With NMI enabled, the card screen shows a WebView that loads the server's form page
        // instead of the app's own fields.
        AppBackend.waitFor { web.lastLoadedUrl != null }
        val page = URL(web.lastLoadedUrl)
        val form = (page.openConnection() as HttpURLConnection).apply {
            // The page is fetched with the same extra headers the WebView sent.
            web.lastAdditionalHttpHeaders.forEach { (name, value) -> setRequestProperty(name, value) }
        }.inputStream.reader().readText()
        // The hidden form_id from the fetched page must come back with the post.
        val formId = Regex("name=\"form_id\" value=\"([^\"]+)\"").find(form)!!.groupValues[1]
        val post = (page.openConnection() as HttpURLConnection).apply {
            // Redirects are not followed, so the 302 and its Location header can be read.
            instanceFollowRedirects = false
            requestMethod = "POST"
            doOutput = true
            outputStream.use { it.write("form_id=$formId&card_number=4111111111111111&expiration_month=07&expiration_year=2031&nickname=Web".toByteArray()) }
        }
        assertEquals(302, post.responseCode)
        // the page it is sent to finishes loading
        val nmi = card.supportFragmentManager.fragments.single() as NMIAddCardWebViewFragment
        // The redirect target is resolved against the form page's URL and reported to the
        // fragment's WebViewClient as a finished load, which finishes the screen with RESULT_OK.
        nmi.getWebViewClient().onPageFinished(card.findViewById(R.id.webView), URL(page, post.getHeaderField("Location")).toString())
        assertTrue(card.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(card).resultCode)
        // The server stored the card under the nickname sent in the form.
        assertEquals(listOf("Web"), backend.payments.getPaymentMethods(null).toBlocking().single().paymentMethods!!.cards.map { it.nickname })
    }
}
