package co.tallato.authentication

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import co.tallato.AppBackend
import co.tallato.domain.model.common.Result
import co.tallato.payment_methods.PaymentMethodsActivity
import co.tallato.sdk.post_body.PostPaymentMethod
import co.tallato.sdk.TallatoSDK
import co.tallato.settings.SettingsActivity
import com.google.android.material.textfield.TextInputLayout
import java.time.Duration
import kotlinx.coroutines.runBlocking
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
import org.robolectric.shadows.ShadowDialog

/**
 * The account screens from the settings menu of the shipped config (Profile, Change password,
 * Manage PIN; Delete account from the profile), against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    /**
     * A new backend per test instance, stopped after each test.
     */
    private val backend = AppBackend()

    @After
    fun stop() = backend.stop()

    /**
     * idle() with 0 runs only the work due now; a positive value also moves the clock ahead, so
     * delayed posts run.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * A depth-first search that tests the view before its children and returns the first match, or
     * null.
     */
    private fun View.find(predicate: (View) -> Boolean): View? = if (predicate(this)) this else
        (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).find(predicate) } }

    /**
     * Signs in, opens Settings and taps the menu row titled [title]; returns the screen it opens.
     * (Settings may also send a rider without security questions to answer them.)
     */
    private fun openFromSettings(title: String): AuthenticationActivity {
        backend.session("ann@example.org")
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val root = settings.window.decorView
        val hasTitle = { v: View -> v is TextView && v.text.toString() == title }
        // The Settings rows come from an asynchronous read, so the wait lasts until the title's
        // TextView exists.
        AppBackend.waitFor { root.find(hasTitle) != null }
        // find tests a parent before its children, so this taps the outermost clickable view that
        // holds the title, such as the whole row.
        root.find { it.hasOnClickListeners() && it.find(hasTitle) != null }!!.performClick()
        val controller = Robolectric.buildActivity(AuthenticationActivity::class.java, AppBackend.started(AuthenticationActivity::class.java))
        // The callbacks must be registered before setup() so that they see the fragment added
        // while the activity is created.
        layOutProfileFormAtOnce(controller.get())
        // The idle runs the main-thread work the start posted.
        return controller.setup().get().also { idle() }
    }

    /**
     * The profile fills the rows its form has laid out: a device draws the form before the server
     * answers, while the server here may answer first; so the form is laid out as soon as it is set,
     * before the server's answer comes to the main thread.
     */
    private fun layOutProfileFormAtOnce(activity: AuthenticationActivity) =
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                // Only a fragment whose view holds the profile form is handled; other fragments
                // return here.
                val form = v.findViewById<RecyclerView>(R.id.accountManagementList) ?: return
                // The form is set already when the config read returned before the view's creation ended.
                if (form.adapter!!.itemCount > 0) form.laidOut()
                form.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                    // After the list's own observer (observers are told last first) marks the rows changed;
                    // asynchronous, like the server's answer, so a pending frame's barrier holds neither.
                    override fun onChanged() { Handler.createAsync(Looper.getMainLooper()).post { form.laidOut() } }
                })
            }
        }, false)

    /**
     * Raw 1000 and 3000 carry no mode bits, so they measure as UNSPECIFIED with those sizes. The
     * layout call then fixes a 1000 by 3000 pixel box, binding the rows that fit so
     * findViewHolderForAdapterPosition can return them.
     */
    private fun RecyclerView.laidOut() = apply { measure(1000, 3000); layout(0, 0, 1000, 3000) }

    /**
     * The row's formly input, or tv_email for the email row. The !! throws when the position has
     * no bound holder, which is why callers lay the form out first.
     */
    private fun RecyclerView.field(position: Int): EditText = findViewHolderForAdapterPosition(position)!!.itemView.let {
        it.findViewById(R.id.formlyInputEditText) ?: it.findViewById(R.id.tv_email)
    }

    private fun RecyclerView.button(position: Int): Button =
        findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.formlyButton)

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    @Test
    fun theProfileIsFilledFromTheServerAndANewEmailIsConfirmedSavedAndSignsOut() {
        // With email verification required, the changed email is confirmed through a dialog before
        // it is saved.
        backend.server.state().setRequiresEmailVerification(true)
        val activity = openFromSettings("Profile")
        assertEquals(activity.getString(R.string.settings_your_profile), activity.supportActionBar?.title)
        val form = activity.findViewById<RecyclerView>(R.id.accountManagementList)
        // The form is laid out again on each round, so rows filled by a later answer get bound
        // holders. Position 2 is the email and position 0 the first name.
        AppBackend.waitFor { form.laidOut().field(2).text.toString() == "ann@example.org" }
        assertEquals("Ann", form.field(0).text.toString())

        form.field(2).setText("annie@example.org")
        form.field(0).setText("Annie")
        // Position 4 is the form's save button.
        form.button(4).performClick()
        idle()
        assertEquals(activity.getString(R.string.msg_email_verification_profile_change),
            latestDialog()!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Each round moves the clock 100 ms, so delayed work after the confirmation runs until the
        // screen closes.
        AppBackend.waitFor { idle(100); activity.isFinishing }
        // The user is now found under the new email, with the new first name.
        assertEquals("Annie", backend.server.state().user("annie@example.org").firstName)
        assertFalse(TallatoSDK.isLoggedIn())
    }

    @Test
    fun deletingTheAccountFromTheProfileDeletesItOnTheServerAndSignsOut() {
        val activity = openFromSettings("Profile")
        val form = activity.findViewById<RecyclerView>(R.id.accountManagementList)
        AppBackend.waitFor { form.laidOut().field(2).text.toString() == "ann@example.org" }
        // Position 5 is the delete button, which replaces the profile with the delete screen in
        // the same activity.
        form.button(5).performClick()
        idle()
        assertEquals(activity.getString(R.string.delete_account), activity.supportActionBar?.title)
        assertEquals(activity.getString(R.string.init_delete_account_message),
            activity.findViewById<TextView>(R.id.deleteMessageTextView).text.toString())

        // the card that takes the remaining funds, chosen on the payment methods screen
        runBlocking { backend.payments.addV2PaymentMethodAsync(PostPaymentMethod("4111111111111111", "07", "2030", "Work")).await() }
        activity.findViewById<View>(R.id.textViewChangePaymentMethod).performClick()
        // The card picker is started for a result.
        val picker = shadowOf(activity).nextStartedActivityForResult
        val methods = Robolectric.buildActivity(PaymentMethodsActivity::class.java, picker.intent).setup().get()
        val cards = methods.findViewById<RecyclerView>(R.id.recyclerViewPayments)
        AppBackend.waitFor { cards.laidOut().childCount == 1 }
        // Tapping the row's foreground picks the card and sets the picker's result.
        cards.getChildAt(0).findViewById<View>(R.id.linearLayoutForeground).performClick()
        // Results do not pass between activities built by hand, so the picker's code and intent
        // are handed back with receiveResult.
        shadowOf(activity).receiveResult(picker.intent, shadowOf(methods).resultCode, shadowOf(methods).resultIntent)
        // Shows the last four digits of 4111111111111111, "1111", then the nickname "Work".
        assertEquals("1111 Work", activity.findViewById<TextView>(R.id.textViewPaymentCardLastFourDigitAndNickName).text.toString())

        activity.findViewById<View>(R.id.deleteButton).performClick()
        idle()
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits, moving the clock 100 ms per round, until the success container shows.
        AppBackend.waitFor { idle(100); activity.findViewById<View>(R.id.deleteAccountSuccessContainer).visibility == View.VISIBLE }
        assertNull(backend.server.state().user("ann@example.org"))
        assertFalse(TallatoSDK.isLoggedIn())
        // The server recorded the refund card by its last four digits.
        assertEquals("1111", backend.server.state().refundCard("ann@example.org"))

        // Gone back from the success screen, a later sign-out (of another rider) has no screen left to update.
        activity.supportFragmentManager.popBackStack()
        idle()
        backend.session("bo@example.org")
        TallatoSDK.logout(activity)
        // The test passes as long as this sign-out throws nothing.
        idle()
    }

    /**
     * Rows 0 to 2 are the current, new and confirm fields, and row 3 is the submit button. The
     * form is laid out first so those holders exist.
     */
    private fun changePassword(activity: AuthenticationActivity, current: String, new: String) {
        val form = activity.findViewById<RecyclerView>(R.id.changePasswordList).laidOut()
        listOf(current, new, new).forEachIndexed { i, value -> form.field(i).setText(value) }
        form.button(3).performClick()
    }

    @Test
    fun changingThePasswordLetsTheRiderSignInWithTheNewOne() {
        val activity = openFromSettings("Change password")
        changePassword(activity, "secret-1", "secret-22")
        AppBackend.waitFor { idle(100); activity.findViewById<View>(R.id.changePasswordSuccess).visibility == View.VISIBLE }
        // secret-1 is the current password the tests use; the new one now signs in.
        assertTrue(backend.signIn("ann@example.org", "secret-22") is Result.Success)
    }

    @Test
    fun aWrongCurrentPasswordIsShownAndChangesNothing() {
        val activity = openFromSettings("Change password")
        changePassword(activity, "wrong-one", "secret-22")
        AppBackend.waitFor { latestDialog()?.isShowing == true }
        // The server's message is shown as it came.
        assertEquals("the current password is wrong",
            latestDialog()!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The old password still signs in, so nothing changed.
        assertTrue(backend.signIn("ann@example.org", "secret-1") is Result.Success)
    }

    private fun enterPins(activity: AuthenticationActivity, pin: String, confirm: String) {
        activity.findViewById<EditText>(R.id.pinEditText).setText(pin)
        activity.findViewById<EditText>(R.id.confirmPinEditText).setText(confirm)
        // The button is asserted enabled first, after both fields are filled.
        activity.findViewById<Button>(R.id.saveButton).apply { assertTrue(isEnabled) }.performClick()
        // Moves the clock 300 ms ahead, so work posted with a delay up to that runs.
        idle(300)
    }

    @Test
    fun aNewPinIsSavedOnTheServer() {
        val activity = openFromSettings("Manage PIN")
        assertEquals("Manage PIN", activity.supportActionBar?.title)
        enterPins(activity, "4821", "4821")
        // Looks for the success text anywhere under resultStateLayout rather than in a known view.
        AppBackend.waitFor { activity.findViewById<View>(R.id.resultStateLayout).find {
            it is TextView && it.text.toString() == activity.getString(R.string.msg_pin_change_success) } != null }
        assertEquals("4821", backend.server.state().pin("ann@example.org"))
    }

    @Test
    fun pinsThatDoNotMatchAreShownOnTheConfirmField() {
        val activity = openFromSettings("Manage PIN")
        enterPins(activity, "4821", "4822")
        AppBackend.waitFor { activity.findViewById<TextInputLayout>(R.id.confirmPinLayout).error != null }
        assertEquals(activity.getString(R.string.msg_pin_mismatch), activity.findViewById<TextInputLayout>(R.id.confirmPinLayout).error)
        // A mismatch stores no PIN on the server.
        assertNull(backend.server.state().pin("ann@example.org"))
    }
}
