package co.tallato.authentication

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import co.tallato.AppBackend
import co.tallato.authentication.mfa.MultiFactorAuthenticationActivity
import co.tallato.sdk.TallatoSDK
import co.tallato.securityquestion.SecurityQuestionActivity
import co.tallato.use_tickets.UseTicketsActivity
import com.google.android.material.textfield.TextInputLayout
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.octa.tallato.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * The account screens from the sign-in screen's host, against the backend stand-in: sign in,
 * two-factor enrollment, forgot password and the sign-up form. (Needs the activities in the
 * manifest, and its versionName, which the sign-in request sends as app_version.)
 */
@RunWith(RobolectricTestRunner::class)
class SignInFlowTest {
    private lateinit var backend: AppBackend

    @Before
    fun start() {
        backend = AppBackend()
    }

    @After
    fun stop() = backend.stop()

    /**
     * Runs the work due now on the main looper without moving the clock ahead.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Opened with origin "use_tickets", as the tickets screen opens it; the idle lets the screen
     * finish its start.
     */
    private fun openSignIn(): AuthenticationActivity =
        Robolectric.buildActivity(AuthenticationActivity::class.java, Intent().putExtra("origin", "use_tickets")).setup().get()
            .also { idle() }

    private fun signIn(activity: AuthenticationActivity, email: String, password: String) {
        activity.findViewById<EditText>(R.id.passwordSignInTextInputEditText).setText(password)
        activity.findViewById<EditText>(R.id.emailSignInTextInputEditText).setText(email)
        // Runs the main-thread work that the text changes posted before the button is tapped.
        idle()
        activity.findViewById<Button>(R.id.signInButton).performClick()
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    @Test
    fun signingInWithEmailAndPasswordLandsOnTheTickets() {
        backend.register("rider@example.org", "secret-1")
        val activity = openSignIn()
        assertEquals(activity.getString(R.string.sign_in), activity.supportActionBar?.title)

        signIn(activity, "rider@example.org", "secret-1")
        // Signed in, the app offers biometric sign-in; "not now" goes on to two-factor enrollment.
        AppBackend.waitFor { latestDialog()?.isShowing == true }
        // The session exists already, before the biometric offer is answered.
        assertTrue(TallatoSDK.isLoggedIn())
        // The negative button is "not now", which goes on to two-factor enrollment.
        latestDialog()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        // Enrollment is started for a result, so the test must answer it.
        val mfa = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MultiFactorAuthenticationActivity::class.java.name, mfa.intent.component?.className)
        // The launch purpose defaults to 0 when the extra is missing, so an absent extra fails
        // this check.
        assertEquals(MultiFactorAuthenticationActivity.MFAStages.ENROLLMENT.code, mfa.intent.getIntExtra("launchPurpose", 0))

        // Closing the enrollment finishes the sign-in: welcome, then the tickets.
        shadowOf(activity).receiveResult(mfa.intent, Activity.RESULT_CANCELED,
            Intent().putExtra("launchPurpose", MultiFactorAuthenticationActivity.MFAStages.ENROLLMENT.code))
        idle()
        // After the result, the welcome shows the rider's name.
        assertEquals("Ann Lee", activity.findViewById<TextView>(R.id.signInUserNameTextView).text.toString())
        // Moves the clock two seconds ahead, so the delayed move to the tickets runs.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(UseTicketsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aWrongPasswordIsShownAndDoesNotSignIn() {
        backend.register("rider@example.org", "secret-1")
        val activity = openSignIn()
        signIn(activity, "rider@example.org", "wrong")
        // The refusal shows as a dialog once the answer arrives.
        AppBackend.waitFor { latestDialog()?.isShowing == true }
        assertEquals(activity.getString(R.string.sign_in_popup_wrong_credentials),
            latestDialog()!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertTrue(!TallatoSDK.isLoggedIn())
    }

    @Test
    fun twoFactorEnrollmentChecksTheCodeSentBySms() {
        // This rider is already signed in, so enrollment can start directly.
        backend.session("rider@example.org")
        val intent = Intent(backend.app, MultiFactorAuthenticationActivity::class.java)
            .putExtra("launchPurpose", MultiFactorAuthenticationActivity.MFAStages.ENROLLMENT.code)
        val activity = Robolectric.buildActivity(MultiFactorAuthenticationActivity::class.java, intent).setup().get()
        // Waits until the enrollment fragment is in the container.
        AppBackend.waitFor { activity.supportFragmentManager.findFragmentById(R.id.container) != null }
        val screen = activity.findViewById<View>(R.id.container)
        screen.findViewById<EditText>(R.id.mfaMobileEditText).setText("5551234567")
        screen.findViewById<Button>(R.id.mfaSendCodeButton).performClick()
        // The code field appears only after the send succeeds.
        AppBackend.waitFor { screen.findViewById<View>(R.id.mfaCodeInputLayout).visibility == View.VISIBLE }
        // All digits but the last four are masked: ten digits give six asterisks, then 4567.
        assertEquals(activity.getString(R.string.two_factor_auth_code_sent_message, "******4567"),
            screen.findViewById<TextView>(R.id.mfaMessageTextView).text.toString())

        // A wrong code is shown on the field; the code sent turns two-factor sign-in on.
        screen.findViewById<EditText>(R.id.mfaCodeEditText).setText("000")
        screen.findViewById<Button>(R.id.mfaVerifyButton).performClick()
        // The wrong code sets an error on the code field and leaves the activity open.
        AppBackend.waitFor { screen.findViewById<TextInputLayout>(R.id.mfaCodeInputLayout).error != null }
        screen.findViewById<EditText>(R.id.mfaCodeEditText).setText(backend.server.state().lastSmsCode("rider@example.org"))
        screen.findViewById<Button>(R.id.mfaVerifyButton).performClick()
        AppBackend.waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // A status of 1 means enrollment completed on the server.
        assertEquals(1, backend.server.state().user("rider@example.org").mfaEnrollmentStatus)
    }

    /**
     * Lays the form out in a 1000 by 3000 pixel box so its rows are bound and reachable by
     * position.
     */
    private fun RecyclerView.laidOut() = apply { measure(1000, 3000); layout(0, 0, 1000, 3000) }

    /**
     * The row's formly input, or tv_email for an email row; throws when the position is not bound.
     */
    private fun RecyclerView.field(position: Int): EditText = findViewHolderForAdapterPosition(position)!!.itemView.let {
        it.findViewById(R.id.formlyInputEditText) ?: it.findViewById(R.id.tv_email)
    }

    private fun RecyclerView.button(position: Int): Button =
        findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.formlyButton)

    @Test
    fun forgotPasswordSendsTheResetMail() {
        backend.register("rider@example.org", "secret-1")
        val activity = openSignIn()
        activity.findViewById<View>(R.id.forgotPasswordTextView).performClick()
        idle()
        assertEquals(activity.getString(R.string.forgot_password_titile), activity.supportActionBar?.title)
        // Row 0 is the email field and row 1 the send button.
        val form = activity.findViewById<RecyclerView>(R.id.forgotPasswordList).laidOut()
        form.field(0).setText("rider@example.org")
        form.button(1).performClick()
        AppBackend.waitFor { activity.findViewById<View>(R.id.forgotPasswordSuccess).visibility == View.VISIBLE }
        assertTrue(backend.server.state().sentMails().any { it.to == "rider@example.org" && it.kind == "password_reset" })

        // Back leaves the forgot-password form and returns to sign in.
        activity.onBackPressed()
        idle()
        assertEquals(activity.getString(R.string.sign_in), activity.supportActionBar?.title)
    }

    @Test
    fun signUpChecksTheFormBeforeTheSecurityQuestions() {
        val activity = openSignIn()
        activity.findViewById<View>(R.id.signUpTextView).performClick()
        idle()
        val form = activity.findViewById<RecyclerView>(R.id.recyclerViewSignUp).laidOut()
        // Rows 0 to 5 take first name, last name, email, confirm email, password and confirm
        // password. The passwords differ on purpose.
        listOf("Ann", "Lee", "new@example.org", "new@example.org", "secret-12", "secret-13")
            .forEachIndexed { i, value -> form.field(i).setText(value) }
        // Row 6 is the submit button.
        form.button(6).performClick()
        idle()
        // The form is laid out again after the click so row 5's holder is bound and shows the
        // error.
        form.laidOut()
        assertEquals(activity.getString(R.string.sign_up_password_equality_error),
            form.findViewHolderForAdapterPosition(5)!!.itemView.findViewById<TextInputLayout>(R.id.formlyInputTextInput).error)

        // With matching passwords the form passes, and the next tap moves on.
        form.field(5).setText("secret-12")
        form.button(6).performClick()
        idle()
        // The security questions come next (SecurityQuestionSignUpTest goes on from there).
        val questions = shadowOf(activity).nextStartedActivityForResult
        // Only the start of the security questions is checked, as a started-for-result intent.
        assertEquals(SecurityQuestionActivity::class.java.name, questions.intent.component?.className)
    }
}
