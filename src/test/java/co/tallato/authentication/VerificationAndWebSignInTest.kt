/*
 * Covers three sign-in paths: an email that still needs verification, with the resend offered in a
 * dialog; an account with two-factor sign-in by SMS code; and the web account page used when
 * native authentication is off. AppBackend and its server state are created as fields for each
 * test instance and stopped after each test. Network work finishes off the main thread, so the
 * tests poll with AppBackend.waitFor after each click. The dialog helpers read the latest
 * AlertDialog and compare its message with a string resource.
 */
package co.tallato.authentication

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import co.tallato.AppBackend
import co.tallato.MainActivity
import co.tallato.authentication.mfa.MultiFactorAuthenticationActivity
import co.tallato.sdk.TallatoSDK
import co.tallato.sdk.model.config.NativeV3Configuration
import co.tallato.use_tickets.TicketTabs
import co.tallato.use_tickets.UseTicketsActivity
import com.google.android.material.textfield.TextInputLayout
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit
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
import org.robolectric.shadows.ShadowLooper

/**
 * Signing in when the email is not verified yet (resend the verification email), with two-factor
 * sign-in on (the code sent by SMS), and on the account web page when authentication is not native.
 */
@RunWith(RobolectricTestRunner::class)
class VerificationAndWebSignInTest {
    /**
     * A new backend per test instance; state is read once from its server and then seeded
     * directly.
     */
    private val backend = AppBackend()
    private val state = backend.server.state()

    @After
    fun stop() = backend.stop()

    /**
     * Runs all tasks now queued on the main looper without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Types the password before the email so the email is validated as it is typed and the button
     * turns on.
     */
    private fun signIn(email: String): AuthenticationActivity {
        val activity = Robolectric.buildActivity(AuthenticationActivity::class.java, Intent().putExtra("origin", "use_tickets"))
            .setup().get()
        idle()
        activity.findViewById<EditText>(R.id.passwordSignInTextInputEditText).setText("secret-1")
        activity.findViewById<EditText>(R.id.emailSignInTextInputEditText).setText(email)
        idle()
        activity.findViewById<Button>(R.id.signInButton).performClick()
        return activity
    }

    /**
     * Returns null when no dialog has been shown; a shown dialog that is not an AlertDialog throws
     * ClassCastException.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    private fun dialogShows(text: Int) =
        dialog()?.isShowing == true && dialog()!!.findViewById<TextView>(android.R.id.message)?.text.toString() ==
            backend.app.getString(text)

    /** Signs in unverified where verification is required, and answers the dialog with "resend". */
    private fun resendAfterSigningInUnverified(beforeResend: () -> Unit = {}) {
        // Set before registering, so registration itself already sends one verification mail.
        state.setRequiresEmailVerification(true)
        backend.register("rider@example.org", "secret-1")
        signIn("rider@example.org")
        AppBackend.waitFor { dialogShows(R.string.sign_in_email_verification_required) }
        // Runs between the dialog showing and the resend tap, so a test can break the backend
        // before the request.
        beforeResend()
        // The negative button of this dialog is the resend action.
        dialog()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
    }

    @Test
    fun anUnverifiedRiderCanResendTheVerificationEmail() {
        resendAfterSigningInUnverified()
        AppBackend.waitFor { dialogShows(R.string.msg_verification_email_sent) }
        // Two mails: one sent at registration, one sent by the resend.
        assertEquals(2, state.sentMails().count { it.to == "rider@example.org" && it.kind == "verification" })

        // Closing the dialog does not sign the user in.
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(TallatoSDK.isLoggedIn())
    }

    @Test
    fun aResendThatFailsIsReported() {
        // Stopping the backend before the tap makes the resend request fail.
        resendAfterSigningInUnverified(beforeResend = backend::stop)
        AppBackend.waitFor { dialogShows(R.string.msg_problem_sending_verification_email) }
    }

    @Test
    fun twoFactorSignInAsksForTheCodeSentAndLandsHome() {
        backend.register("rider@example.org", "secret-1")
        // Enrolling a phone number makes the sign-in go through the code step.
        state.enrollMfa("rider@example.org", "5551234567")
        val signIn = signIn("rider@example.org")
        AppBackend.waitFor { shadowOf(signIn).peekNextStartedActivityForResult() != null }
        val started = shadowOf(signIn).nextStartedActivityForResult
        // getIntExtra returns 0 when the extra is missing, so the comparison also catches an
        // absent purpose.
        assertEquals(MultiFactorAuthenticationActivity.MFAStages.VERIFICATION.code, started.intent.getIntExtra("launchPurpose", 0))

        // The code screen is built from the same intent the sign-in screen started.
        val mfa = Robolectric.buildActivity(MultiFactorAuthenticationActivity::class.java, started.intent).setup().get()
        AppBackend.waitFor { mfa.supportFragmentManager.findFragmentById(R.id.container) != null }
        val screen = mfa.findViewById<View>(R.id.container)
        // The phone number is masked to its last four digits: 5551234567 shows as ******4567.
        assertEquals(mfa.getString(R.string.two_factor_auth_code_sent_message, "******4567"),
            screen.findViewById<TextView>(R.id.mfaMessageTextView).text.toString())
        val code = screen.findViewById<EditText>(R.id.mfaCodeEditText)
        val verify = screen.findViewById<Button>(R.id.mfaVerifyButton)

        // A resend sends a new code; the first one is then wrong.
        val first = state.lastSmsCode("rider@example.org")
        screen.findViewById<Button>(R.id.mfaResendButton).performClick()
        // Waits for both the new code and the verify button to be enabled again, so the next tap
        // is not ignored.
        AppBackend.waitFor { state.lastSmsCode("rider@example.org") != first && verify.isEnabled }
        code.setText(first)
        verify.performClick()
        // A wrong code sets an error on the input layout and leaves the user signed out.
        AppBackend.waitFor { screen.findViewById<TextInputLayout>(R.id.mfaCodeInputLayout).error != null }
        assertFalse(TallatoSDK.isLoggedIn())

        code.setText(state.lastSmsCode("rider@example.org"))
        verify.performClick()
        // The right code finishes the screen with RESULT_OK and a result intent.
        AppBackend.waitFor { mfa.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(mfa).resultCode)

        // The sign-in screen signs in with the token; after the biometric offer ("not now"), home.
        shadowOf(signIn).receiveResult(started.intent, shadowOf(mfa).resultCode, shadowOf(mfa).resultIntent)
        // The next dialog is the biometric offer, shown after the sign-in has completed.
        AppBackend.waitFor { dialog()?.isShowing == true }
        assertTrue(TallatoSDK.isLoggedIn())
        dialog()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        // Moves the main looper clock two seconds forward so delayed navigation runs.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(UseTicketsActivity::class.java.name, shadowOf(signIn).nextStartedActivity.component?.className)
    }

    /** What the account page does in a browser: posts its sign-in form; the address it redirects to. */
    private fun submitAccountPage(page: URL, email: String, password: String): String {
        // A GET first confirms that the page holds the sign-in form.
        assertTrue(page.readText().contains("name=\"password\""))
        val post = (page.openConnection() as HttpURLConnection).apply {
            // Redirects are not followed, so the 302 and its Location header can be read.
            instanceFollowRedirects = false
            requestMethod = "POST"
            doOutput = true
            // The body is sent as given, so the caller passes the email already URL-encoded (%40
            // for @).
            outputStream.use { it.write("email=$email&password=$password".toByteArray()) }
        }
        assertEquals(302, post.responseCode)
        // Resolves Location against the page, so a relative redirect becomes a full address.
        return URL(page, post.getHeaderField("Location")).toString()
    }

    @Test
    fun webSignInFromTheHomeSignsInOnTheAccountPage() {
        backend.register("rider@example.org", "secret-1")
        val config = TallatoSDK.SDKUtility.getConf().clients.customerMobile
        val native = NativeV3Configuration::class.java.getDeclaredField("nativeAuthentication").apply { isAccessible = true }
        // Turns native authentication off so the home sends the user to the web page; the finally
        // block sets it back even if an assertion fails.
        native.setBoolean(config, false)
        try {
            val home = TicketTabs.launch()
            // Expects MainActivity to have been started for a result with request code 1.
            val started = AppBackend.startedForResult(MainActivity::class.java)
            assertEquals(1, started.requestCode)

            val web = Robolectric.buildActivity(MainActivity::class.java, started.intent).setup().get()
            val view = web.findViewById<WebView>(R.id.webView)
            val signedIn = submitAccountPage(URL(shadowOf(view).lastLoadedUrl), "rider%40example.org", "secret-1")
            // The WebView client takes over the redirect address rather than loading it, which is
            // what finishes the screen.
            assertTrue(shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, signedIn))
            AppBackend.waitFor { web.isFinishing }
            assertEquals(Activity.RESULT_OK, shadowOf(web).resultCode)
            assertEquals(UseTicketsActivity::class.java.name, shadowOf(web).nextStartedActivity.component?.className)
            // The signed-in user's email comes from the account page sign-in.
            assertEquals("rider@example.org", TallatoSDK.SDKUtility.getUserInfo().email)
        } finally {
            native.setBoolean(config, true)
        }
    }
}
