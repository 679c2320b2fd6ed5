/*
 * Covers the security entries of the Settings menu against the server's state. Every instance
 * seeds three questions with a display limit of two. rider registers an account with answers to
 * the first two and signs the SDK in. openFromSettings lays out the Settings menu at a fixed size,
 * finds a row by its content description and returns what it starts. The tests cover editing saved
 * questions, a rider with none being held on that screen until signing out, the biometric switch
 * with a device that can or cannot authenticate, and turning on two-step verification by SMS.
 */
package co.tallato.settings

import android.content.DialogInterface
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import co.tallato.AppBackend
import co.tallato.authentication.mfa.MultiFactorAuthenticationActivity
import co.tallato.biometric.BiometricSettingActivity
import co.tallato.data.sdk.BiometricKeystore
import co.tallato.domain.interactor.authentication.RegisterNewUserUseCase
import co.tallato.domain.model.authentication.SignInResponse
import co.tallato.domain.model.authentication.SignUpRequestValue
import co.tallato.domain.model.biometric.EncryptedMessage
import co.tallato.domain.model.common.BmErrorHandler
import co.tallato.domain.model.common.Result
import co.tallato.sdk.TallatoSDK
import co.tallato.sdk.model.securityquestions.SecurityQuestionInfo
import co.tallato.securityquestion.SecurityQuestionActivity
import co.tallato.use_tickets.UseTicketsActivity
import kotlinx.coroutines.runBlocking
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
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The security screens of the Settings menu (assets/conf.json): security questions (and the
 * variant that holds a rider without any), biometric sign-in and two-step verification.
 */
@RunWith(RobolectricTestRunner::class)
class SecuritySettingsTest {
    private val backend = AppBackend()
    /**
     * Shared setup for every test: the screen shows two of the three questions, and the third is
     * kept for choosing in place of one.
     */
    private val state = backend.server.state().apply {
        setSecurityQuestionDisplayLimit(2)
        listOf("Your first school?", "Your first pet?", "Your mother's town?").forEach { addSecurityQuestion(it) }
    }

    @After
    fun tearDown() = backend.stop()

    /**
     * Drains the main looper without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Nullable, so a missing dialog gives null instead of a cast failure.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    private fun dialogTitle() = idle().let { dialog() }?.takeIf { it.isShowing }?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text.toString()

    /** A rider who answered two security questions at sign-up, signed in. */
    private fun rider(email: String) = runBlocking {
        // Registers with answers to the first two seeded questions.
        RegisterNewUserUseCase(backend.authentication, BmErrorHandler())(SignUpRequestValue(mutableMapOf(
            "email" to email, "password" to "secret-1", "security_questions" to listOf(
                SecurityQuestionInfo(1, "Your first school?", "Elm Road"), SecurityQuestionInfo(2, "Your first pet?", "Rex")))))
        // The token from the backend's sign-in is handed to the SDK, so later screens see a
        // signed-in user.
        TallatoSDK.doLogin((backend.signIn(email, "secret-1") as Result.Success<SignInResponse>).data!!.oauthToken!!).toBlocking().single()
    }

    /**
     * Exact 1000 by 3000 specs make a list bind and place its rows, which
     * findViewHolderForAdapterPosition and the row search need.
     */
    private fun View.laidOut() = apply {
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 3000)
    }

    /**
     * Depth-first search by content description; it returns the first match, or null if none.
     */
    private fun View.find(description: String): View? = when {
        contentDescription == description -> this
        this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).find(description) }.firstOrNull()
        else -> null
    }

    /**
     * Idles after setup so the menu has its rows before it is searched.
     */
    private fun openSettings(): SettingsActivity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get().also { idle() }

    /** The Settings screen's menu row [title] tapped: the screen it starts. */
    private fun openFromSettings(title: String): Intent {
        val settings = openSettings()
        // Settings rows are matched by content description, which the menu sets to the row title.
        settings.findViewById<View>(R.id.settingsMenuGroupRecyclerView).laidOut().find(title)!!.performClick()
        return shadowOf(settings).nextStartedActivity
    }

    private fun openQuestions(intent: Intent): Pair<SecurityQuestionActivity, RecyclerView> {
        // Asserts the target first, so a wrong start fails with the class names shown.
        assertEquals(SecurityQuestionActivity::class.java.name, intent.component?.className)
        val screen = Robolectric.buildActivity(SecurityQuestionActivity::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // The adapter is set only after the questions load, so the test waits for it before laying
        // the list out.
        AppBackend.waitFor { list.adapter != null }
        return screen to list.laidOut() as RecyclerView
    }

    /**
     * Fails if the position has no bound holder, which happens when the list was not laid out
     * after a change.
     */
    private fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun securityQuestionsFromSettingsArePrefilledAndTheNewAnswersSavedOnTheServer() {
        rider("kim@example.org")
        val (screen, list) = openQuestions(openFromSettings("Security questions"))
        assertEquals("Security questions", screen.supportActionBar?.title)
        // The rider's saved questions are preselected, but their answers are never shown.
        assertEquals(listOf("Your first school?", "Your first pet?"), (0..1).map { list.row(it).findViewById<Spinner>(R.id.spinner).selectedItem })
        assertEquals(listOf("", ""), (0..1).map { list.row(it).findViewById<EditText>(R.id.editText).text.toString() })
        // The sign-out button is hidden here; it appears only in the held variant below.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.signOutButton).visibility)

        // Selecting position 2 replaces the pet question with the mother's-town question in the
        // second row.
        list.row(1).findViewById<Spinner>(R.id.spinner).setSelection(2)
        listOf("Oak Lane", "Leeds").forEachIndexed { i, answer ->
            list.row(i).findViewById<EditText>(R.id.editText).apply { requestFocus(); setText(answer) }
            list.laidOut()
        }
        screen.findViewById<Button>(R.id.submitButton).performClick()
        // The screen finishes after the server accepts the answers; 100 ms steps let delayed work
        // run.
        AppBackend.waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); screen.isFinishing }
        // The server now holds the new pair of questions and answers, in row order.
        assertEquals(listOf("Your first school?" to "Oak Lane", "Your mother's town?" to "Leeds"),
            state.securityQuestions("kim@example.org").map { it.question to it.answer })
        // The SDK also records that the user updated their security questions.
        assertTrue(TallatoSDK.SDKUtility.getIsUserUpdatedSecurityQuestions())
    }

    @Test
    fun aRiderWithoutSecurityQuestionsIsHeldOnThemUntilSigningOut() {
        // A plain session with no questions saved.
        backend.session("lou@example.org")
        val settings = openSettings()
        // For such a user, Settings starts the questions screen by itself, so the test waits for
        // that start.
        AppBackend.waitFor { shadowOf(settings).peekNextStartedActivity() != null }
        val (screen, _) = openQuestions(shadowOf(settings).nextStartedActivity)
        screen.onBackPressed()
        // Back does not leave the screen: it asks to exit the app and the activity stays.
        assertEquals(screen.getString(R.string.exit_app_title), dialogTitle())
        assertFalse(screen.isFinishing)

        screen.findViewById<Button>(R.id.signOutButton).performClick()
        assertEquals(screen.getString(R.string.settings_popup_logout_confirmation_title), dialogTitle())
        // Confirming sign-out closes the session on the server; the test polls until no sessions
        // remain, then checks that the SDK is signed out and home is started.
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppBackend.waitFor { state.openSessions("lou@example.org") == 0L }
        assertFalse(TallatoSDK.isLoggedIn())
        assertTrue(screen.isFinishing)
        assertEquals(UseTicketsActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
    }

    @Test
    fun biometricSignInSwitchedOffForgetsTheCredentialsAndOnAsksForSetUpOrANewSignIn() {
        rider("kim@example.org")
        val app = backend.app
        // Credentials, encrypted data and the enabled flag are stored beforehand so that the
        // switch starts on.
        BiometricKeystore.saveUserEmail("kim@example.org", app)
        BiometricKeystore.storeEncryptedMessage(app, EncryptedMessage(byteArrayOf(1, 2), byteArrayOf(3)))
        BiometricKeystore.setBiometricEnabled(true, app)
        val intent = openFromSettings("Biometric sign-in")
        assertEquals(BiometricSettingActivity::class.java.name, intent.component?.className)

        val first = Robolectric.buildActivity(BiometricSettingActivity::class.java, intent).setup()
        val switch = first.get().findViewById<SwitchCompat>(R.id.switchCompat)
        assertEquals("Biometric sign-in", first.get().findViewById<TextView>(R.id.featureNameTextView).text.toString())
        assertTrue(switch.isChecked)
        switch.performClick()
        // Pausing and stopping the screen lets the switch-off take effect before the stored
        // preferences are read.
        first.pause().stop()
        // Switching off clears every entry in the biometric preference file.
        assertTrue(app.getSharedPreferences("TallatoBiometricPreference", 0).all.isEmpty())

        // The device is made unable to authenticate before the screen is opened again.
        val device = Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java))
        device.setCanAuthenticate(false)
        val again = Robolectric.buildActivity(BiometricSettingActivity::class.java, intent).setup().get()
        val off = again.findViewById<SwitchCompat>(R.id.switchCompat)
        // Turning on fails here: the switch stays off and a not-set-up dialog explains why.
        off.performClick()
        assertFalse(off.isChecked)
        assertEquals(again.getString(R.string.settings_biometric_not_setup_title), dialogTitle())
        dialog()!!.dismiss()
        // Once the device can authenticate, the switch still stays off; the stored credentials are
        // gone, so the dialog asks the rider to sign in again, and biometrics stay disabled.
        device.setCanAuthenticate(true)
        off.performClick()
        assertFalse(off.isChecked)
        assertEquals(again.getString(R.string.settings_biometric_sign_out_title), dialogTitle())
        assertFalse(BiometricKeystore.isBiometricEnabled(app))
    }

    @Test
    fun twoStepVerificationFromSettingsGoesOnToChooseHowCodesComeAndShowsTheNewStatus() {
        rider("kim@example.org")
        val mfa = Robolectric.buildActivity(MultiFactorAuthenticationActivity::class.java,
            openFromSettings("Two-step verification")).setup().get()
        // The switch appears only after the status loads.
        AppBackend.waitFor { mfa.findViewById<View>(R.id.switchCompat) != null }
        assertEquals("Two-step verification", mfa.findViewById<TextView>(R.id.titleText).text.toString())
        // The description is the status message resource formatted with 6.
        assertEquals(mfa.getString(R.string.two_factor_auth_status_screen_message, 6),
            mfa.findViewById<TextView>(R.id.featureDescriptionTextView).text.toString())
        val switch = mfa.findViewById<SwitchCompat>(R.id.switchCompat)
        assertFalse(switch.isChecked)
        // Switching on leads to the choice of how codes arrive, shown once the SMS button appears.
        switch.performClick()
        AppBackend.waitFor { mfa.findViewById<View>(R.id.mfaSmsButton) != null }

        // Codes by SMS: the code sent turns it on, and the status shows it on when opened again.
        mfa.findViewById<View>(R.id.mfaSmsButton).performClick()
        AppBackend.waitFor { idle(); mfa.findViewById<View>(R.id.mfaMobileEditText) != null }
        mfa.findViewById<EditText>(R.id.mfaMobileEditText).setText("5551234567")
        mfa.findViewById<View>(R.id.mfaSendCodeButton).performClick()
        AppBackend.waitFor { idle(); mfa.findViewById<View>(R.id.mfaCodeInputLayout).visibility == View.VISIBLE }
        // The code comes from the server's record of the last SMS sent to this user.
        mfa.findViewById<EditText>(R.id.mfaCodeEditText).setText(backend.server.state().lastSmsCode("kim@example.org"))
        mfa.findViewById<View>(R.id.mfaVerifyButton).performClick()
        // Success finishes the screen and sets the SDK user's enrollment status to 1.
        AppBackend.waitFor { idle(); mfa.isFinishing && TallatoSDK.SDKUtility.getUserInfo()?.mfaEnrollmentStatus == 1 }
        val again = Robolectric.buildActivity(MultiFactorAuthenticationActivity::class.java,
            openFromSettings("Two-step verification")).setup().get()
        AppBackend.waitFor { again.findViewById<View>(R.id.switchCompat) != null }
        // Opening the screen again shows the switch on, read from the new status.
        assertTrue(again.findViewById<SwitchCompat>(R.id.switchCompat).isChecked)
    }
}
