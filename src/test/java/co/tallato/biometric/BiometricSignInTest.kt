/*
 * A Robolectric test of the sign-in screen's biometric path: a password sign-in, accepting the
 * offer, the device prompt, the stored credentials, and a later launch that signs in from the
 * prompt alone. start installs AndroidKeyStoreStandIn, creates the AppBackend and marks biometrics
 * as available on the shadowed BiometricManager; stop shuts the backend after the test. openSignIn
 * builds AuthenticationActivity with the "use_tickets" origin and drains the main looper.
 * promptSucceeds ends whatever prompt is current by calling the platform callback with a result
 * that carries the cipher the app's BiometricViewModel holds. Network work is awaited with
 * AppBackend.waitFor; main-thread work is drained with idle.
 */
package co.tallato.biometric

import android.content.DialogInterface
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC
import android.hardware.biometrics.BiometricPrompt.AuthenticationCallback
import android.hardware.biometrics.BiometricPrompt.AuthenticationResult
import android.hardware.biometrics.BiometricPrompt.CryptoObject
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.biometric.BiometricPrompt
import androidx.biometric.BiometricViewModel
import androidx.lifecycle.ViewModelProvider
import co.tallato.AndroidKeyStoreStandIn
import co.tallato.AppBackend
import co.tallato.authentication.AuthenticationActivity
import co.tallato.authentication.mfa.MultiFactorAuthenticationActivity
import co.tallato.sdk.TallatoSDK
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
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from

/** Biometric sign-in from the sign-in screen, on a device with a strong biometric enrolled. */
@RunWith(RobolectricTestRunner::class)
class BiometricSignInTest {
    /**
     * lateinit because it is created in start, after AndroidKeyStoreStandIn.install() has run.
     */
    private lateinit var backend: AppBackend

    @Before
    fun start() {
        AndroidKeyStoreStandIn.install()
        backend = AppBackend()
        // Marks biometric authentication as available on the shadowed system BiometricManager for
        // the rest of the test.
        Shadow.extract<ShadowBiometricManager>(backend.app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
    }

    @After
    fun stop() = backend.stop()

    /**
     * Runs every task queued on the paused main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The trailing idle lets work posted during creation run before the test reads the screen; the
     * second launch relies on this, because it reads the current prompt right after opening.
     */
    private fun openSignIn(): AuthenticationActivity =
        Robolectric.buildActivity(AuthenticationActivity::class.java, Intent().putExtra("origin", "use_tickets")).setup().get()
            .also { idle() }

    /**
     * The device's prompt on screen takes the finger: its platform callback gets the result with
     * the crypto object the app asked it to unlock, as a device hands it back.
     */
    private fun promptSucceeds(activity: AuthenticationActivity) {
        // The model is scoped to the activity, so this is the same instance the library's
        // BiometricPrompt uses, holding the crypto object the app passed to authenticate.
        val model = ViewModelProvider(activity)[BiometricViewModel::class.java]
        // The getter is called reflectively because it is not public; cipher!! fails the test if
        // the app authenticated without a cipher-based crypto object.
        val cipher = ReflectionHelpers.callInstanceMethod<BiometricPrompt.CryptoObject>(model, "getCryptoObject").cipher!!
        // The shadow keeps the most recent authenticate session statically, together with the
        // platform callback that session received.
        val session = ReflectionHelpers.getStaticField<Any>(ShadowBiometricPrompt::class.java, "currentAuthenticateSession")
        // The platform AuthenticationResult has no public constructor, so it is built reflectively
        // around a platform CryptoObject that wraps the same cipher.
        val result = ReflectionHelpers.callConstructor(AuthenticationResult::class.java,
            from(CryptoObject::class.java, CryptoObject(cipher)), from(Int::class.javaPrimitiveType, AUTHENTICATION_RESULT_TYPE_BIOMETRIC))
        // Calling the callback directly stands for the finger; the library forwards the result to
        // the app's own callback, and idle runs what that posts.
        ReflectionHelpers.getField<AuthenticationCallback>(session, "callback").onAuthenticationSucceeded(result)
        idle()
    }

    /** The email and the password both hold "-", which joins them in the stored text. */
    @Test
    fun acceptingTheOfferStoresTheCredentialsAndTheNextLaunchSignsInWithTheFinger() {
        // The account must exist on the server before the screen signs in with it.
        backend.register("ri-der@example.org", "secret-1")
        val first = openSignIn()
        first.findViewById<EditText>(R.id.passwordSignInTextInputEditText).setText("secret-1")
        first.findViewById<EditText>(R.id.emailSignInTextInputEditText).setText("ri-der@example.org")
        // Drains work posted by the text changes before the click.
        idle()
        first.findViewById<Button>(R.id.signInButton).performClick()
        // Sign-in goes over the network, so the test polls until the offer dialog is showing
        // instead of idling a fixed amount.
        AppBackend.waitFor { (ShadowDialog.getLatestDialog() as AlertDialog?)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(first.getString(R.string.biometric_dialog_title), ShadowBiometricPrompt.getCurrentPrompt()!!.title)
        promptSucceeds(first)
        // After the prompt succeeds, the first sign-in continues to the two-factor screen.
        assertEquals(MultiFactorAuthenticationActivity::class.java.name,
            shadowOf(first).nextStartedActivityForResult.intent.component?.className)

        // Stored encrypted: the password is nowhere in the preferences.
        val stored = backend.app.getSharedPreferences("TallatoBiometricPreference", 0).all
        assertEquals("ri-der@example.org", stored["SharedPrefBiometricUserEmail"])
        assertEquals(true, stored["SharedPrefBiometricEnabled"])
        // No stored value, including any encrypted blob rendered as text, may contain the
        // password.
        assertFalse(stored.values.any { it.toString().contains("secret-1") })
        TallatoSDK.logout(backend.app)
        // Waits until the server has closed the first session, so the count checked after the
        // second sign-in holds only the new one.
        AppBackend.waitFor { backend.server.state().openSessions("ri-der@example.org") == 0L }

        // The next launch asks for the finger at once and signs in with the stored credentials.
        val next = openSignIn()
        // The prompt is already up right after opening, and its subtitle is the stored email.
        assertEquals("ri-der@example.org", ShadowBiometricPrompt.getCurrentPrompt()!!.subtitle)
        promptSucceeds(next)
        // The stored-credential sign-in is a network call, so the test polls until some activity
        // has been started.
        AppBackend.waitFor { shadowOf(next).peekNextStartedActivityForResult() != null }
        // Exactly one open session: the first was closed before this launch.
        assertEquals(1L, backend.server.state().openSessions("ri-der@example.org"))
        assertTrue(TallatoSDK.isLoggedIn())
        // Then on as any sign-in: this rider is offered two-factor enrollment.
        assertEquals(MultiFactorAuthenticationActivity::class.java.name,
            shadowOf(next).nextStartedActivityForResult.intent.component?.className)
    }
}
