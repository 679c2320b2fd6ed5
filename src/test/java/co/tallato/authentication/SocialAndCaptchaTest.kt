/*
 * Drives the sign-in activity under Robolectric to check that each social button ends with a
 * signed-in user, and that email sign-in passes through an hCaptcha step when the configuration
 * enables it. Each test seeds the server state of a new AppBackend first, either with a provider
 * token mapped to an email or with a registered user. It then opens the activity, clicks a button,
 * feeds back the provider's activity result, and polls for the welcome screen or an error dialog.
 * Settings changed through configure are undone in stop before the backend stops. welcome is the
 * common ending: it expects the two-factor offer, cancels it and reads the shown name.
 */
package co.tallato.authentication

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import co.tallato.AppBackend
import co.tallato.authentication.mfa.MultiFactorAuthenticationActivity
import co.tallato.sdk.TallatoSDK
import co.tallato.sdk.model.config.NativeV3Configuration
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookSdk
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.firebase.auth.FirebaseAuth
import com.hcaptcha.sdk.HCaptcha
import com.hcaptcha.sdk.HCaptchaError
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.octa.tallato.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Sign-in with Google, Facebook and Apple from the sign-in screen's buttons (each provider gives
 * its token as its library or stand-in returns it; the server knows the provider's tokens), and
 * the captcha before an email sign-in, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class SocialAndCaptchaTest {
    /**
     * Recreated in start before every test, so server state never carries from one test into the
     * next.
     */
    private lateinit var backend: AppBackend
    /**
     * Undo actions queued by configure; stop runs them in the order they were added.
     */
    private val restore = mutableListOf<() -> Unit>()

    @Before
    fun start() {
        backend = AppBackend()
    }

    @After
    fun stop() {
        restore.forEach { it() }
        backend.stop()
    }

    /**
     * Runs every task already queued on the main looper, so posted UI work finishes before the
     * next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Idles after setup so that work posted while the activity starts is done before any view is
     * touched.
     */
    private fun openSignIn(): AuthenticationActivity =
        Robolectric.buildActivity(AuthenticationActivity::class.java, Intent().putExtra("origin", "use_tickets")).setup().get()
            .also { idle() }

    /** Sets a value of the loaded configuration for this test. */
    private fun configure(name: String, value: Any?) {
        // getConf hands back an object that is still in use after this test, which is why the old
        // value is recorded and put back in stop.
        val config = TallatoSDK.SDKUtility.getConf().clients.customerMobile
        val field = NativeV3Configuration::class.java.getDeclaredField(name).apply { isAccessible = true }
        // The old value is read before the set; otherwise the restore would write back the new
        // value.
        val old = field.get(config)
        field.set(config, value)
        restore += { field.set(config, old) }
    }

    /** The sign-in goes on as any does: after the two-factor offer (closed here) the user is welcomed. */
    private fun welcome(activity: AuthenticationActivity): String {
        // peek leaves the started request queued, so the next line can still take it.
        AppBackend.waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val mfa = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MultiFactorAuthenticationActivity::class.java.name, mfa.intent.component?.className)
        // The user is already signed in before the two-factor offer is answered.
        assertTrue(TallatoSDK.isLoggedIn())
        // A cancelled result tagged with the enrollment code tells the sign-in screen that the
        // offer was closed.
        shadowOf(activity).receiveResult(mfa.intent, Activity.RESULT_CANCELED,
            Intent().putExtra("launchPurpose", MultiFactorAuthenticationActivity.MFAStages.ENROLLMENT.code))
        idle()
        return activity.findViewById<TextView>(R.id.signInUserNameTextView).text.toString()
    }

    @Test
    fun googleSignsInWithTheAccountsIdToken() {
        backend.server.state().providerToken("google", "google-token", "g@example.org")
        val activity = openSignIn()
        activity.findViewById<View>(R.id.googleSignInButton).performClick()
        // The chooser's own intent is reused so the result answers that exact request.
        val chooser = shadowOf(activity).nextStartedActivityForResult
        // The chosen account, as the library reads it back from its stored form.
        val account = GoogleSignInAccount.zaa("""{"tokenId": "google-token", "email": "g@example.org",
            "expirationTime": "0", "grantedScopes": [], "obfuscatedIdentifier": "g"}""")
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        assertEquals("g@example.org", welcome(activity))
    }

    @Test
    fun facebookSignsInWithTheLoginsAccessToken() {
        backend.server.state().providerToken("facebook", "facebook-token", "f@example.org")
        val activity = openSignIn()
        activity.findViewById<View>(R.id.facebookSignInButton).performClick()
        val login = shadowOf(activity).nextStartedActivityForResult
        // The result must be built from the same request the SDK packed into the login intent, so
        // it is read back out here.
        val request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<Parcelable>("request")
        val token = AccessToken("facebook-token", FacebookSdk.getApplicationId(), "f", listOf("email"), null, null,
            AccessTokenSource.WEB_VIEW, null, null, null)
        // What FacebookActivity returns for a token, made by the SDK's own factory.
        val result = Class.forName("com.facebook.login.LoginClient\$Result").declaredMethods
            .single { it.name == "createTokenResult" }.apply { isAccessible = true }.invoke(null, request, token) as Parcelable
        // The result goes back under the key the Facebook login fragment reads.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, Intent().putExtra("com.facebook.LoginFragment:Result", result))
        assertEquals("f@example.org", welcome(activity))
    }

    @Test
    fun appleSignsInWithTheNameItGives() {
        backend.server.state().providerToken("apple", "apple-token", "a@example.org")
        // Queued before the click; the Apple flow takes its token, email and display name from
        // this account.
        FirebaseAuth.nextAccount = FirebaseAuth.Account("apple-token", "a@example.org", "Ann Apple")
        val activity = openSignIn()
        activity.findViewById<View>(R.id.appleSignInButton).performClick()
        assertEquals("Ann Apple", welcome(activity))
        // The display name is also stored on the server's user, not only shown on screen.
        assertEquals("Ann Apple", backend.server.state().user("a@example.org").fullName)
    }

    @Test
    fun closingTheProvidersPageLeavesTheFormAsItWas() {
        // No account is queued in FirebaseAuth here, so the Apple click is expected to end without
        // a sign-in.
        val activity = openSignIn()
        activity.findViewById<View>(R.id.appleSignInButton).performClick()
        idle()
        // The progress view is hidden again and the button re-enabled, with no dialog shown.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressViewSignIn).visibility)
        assertTrue(activity.findViewById<View>(R.id.signInButton).isEnabled)
        assertEquals(null, ShadowDialog.getLatestDialog())
        assertFalse(TallatoSDK.isLoggedIn())
    }

    /**
     * The password goes in first, because the email is only checked while it is typed once a
     * password exists, so the button turns on without focus changes.
     */
    private fun signIn(activity: AuthenticationActivity, email: String, password: String) {
        activity.findViewById<EditText>(R.id.passwordSignInTextInputEditText).setText(password)
        activity.findViewById<EditText>(R.id.emailSignInTextInputEditText).setText(email)
        // Idles so the validation result reaches the button before the click.
        idle()
        activity.findViewById<Button>(R.id.signInButton).performClick()
    }

    @Test
    fun withCaptchaOnTheSignInSendsTheCaptchasToken() {
        // Both the flag and a site key are set, since the captcha request carries the key.
        configure("signInCaptchaEnabled", true)
        configure("hCaptchaSiteKey", "site-key")
        backend.register("rider@example.org", "secret-1")
        signIn(openSignIn(), "rider@example.org", "secret-1")
        AppBackend.waitFor { TallatoSDK.isLoggedIn() }
        // single fails if the server recorded no captcha or more than one.
        val captcha = backend.server.state().captchas().single()
        assertEquals("HCAPTCHA", captcha.get("type").asString)
        assertEquals("site-key", captcha.getAsJsonObject("params").get("site_key").asString)
    }

    @Test
    fun aCaptchaFailingForTheNetworkShowsTheConnectionError() {
        configure("signInCaptchaEnabled", true)
        configure("hCaptchaSiteKey", "site-key")
        backend.register("rider@example.org", "secret-1")
        // The next captcha call fails with a network error instead of returning a token.
        HCaptcha.nextError = HCaptchaError.NETWORK_ERROR
        val activity = openSignIn()
        signIn(activity, "rider@example.org", "secret-1")
        AppBackend.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The dialog reuses the change-password connection-error text.
        assertEquals(activity.getString(R.string.change_password_Popup_con_error_body),
            (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertFalse(TallatoSDK.isLoggedIn())
    }
}
