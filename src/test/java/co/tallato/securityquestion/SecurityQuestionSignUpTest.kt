/*
 * Drives sign-up with security questions through the real activities. signUp opens the
 * authentication screen, fills the form, sends it and returns the intent it started for result.
 * openQuestions builds SecurityQuestionActivity from that intent, and the result it sets is handed
 * back to the sign-in activity with receiveResult. The server state shows two questions on the
 * screen and holds three to choose from. Robolectric does not lay out these lists by itself, so
 * laidOut measures and lays out each RecyclerView at 1000 by 3000 so its view holders exist before
 * rows are read or edited.
 */
package co.tallato.securityquestion

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import co.tallato.AppBackend
import co.tallato.authentication.AuthenticationActivity
import co.tallato.sdk.TallatoSDK
import com.google.android.material.textfield.TextInputLayout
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
import org.robolectric.shadows.ShadowToast

/**
 * Sign-up with security questions on (as the shipped configuration has them): the form, then the
 * questions screen, then the account, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class SecurityQuestionSignUpTest {
    private val backend = AppBackend()
    private val state = backend.server.state().apply {
        // With a limit of 2 the questions screen has two rows.
        setSecurityQuestionDisplayLimit(2)
        // Spinner entries follow this order after Select at 0: choice 1 is the first school and
        // choice 2 the first pet.
        listOf("Your first school?", "Your first pet?", "Your mother's town?").forEach { addSecurityQuestion(it) }
    }

    @After
    fun tearDown() = backend.stop()

    /**
     * Runs the main looper's due tasks without advancing its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun RecyclerView.laidOut() = apply {
        // Exact specs, so the list's size does not depend on a parent.
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 3000)
    }

    /**
     * Lays the list out first; !! fails if that position has no bound row.
     */
    private fun RecyclerView.row(position: Int): View = laidOut().findViewHolderForAdapterPosition(position)!!.itemView

    /** In row [position], picks the spinner's entry [choice] (0 is "Select") and types [answer]. */
    private fun RecyclerView.answer(position: Int, choice: Int, answer: String) {
        // Picks the question before the answer is typed, so the row has both when submitted.
        row(position).findViewById<Spinner>(R.id.spinner).setSelection(choice)
        row(position).findViewById<EditText>(R.id.editText).apply { requestFocus(); setText(answer) }
        // Laid out again so row changes are bound before the next lookup.
        laidOut()
    }

    /** The sign-in screen's Sign up link, its form filled in and sent: the questions screen is asked for. */
    private fun signUp(email: String, password: String): Pair<AuthenticationActivity, Intent> {
        // The origin extra is set as the app's ticket flow passes it.
        val activity = Robolectric.buildActivity(AuthenticationActivity::class.java, Intent().putExtra("origin", "use_tickets")).setup().get()
        idle()
        activity.findViewById<View>(R.id.signUpTextView).performClick()
        idle()
        val form = activity.findViewById<RecyclerView>(R.id.recyclerViewSignUp).laidOut()
        // Six rows take first name, last name, the email twice and the password twice. Email rows
        // hold tv_email instead of formlyInputEditText.
        listOf("Ann", "Lee", email, email, password, password).forEachIndexed { i, value ->
            form.findViewHolderForAdapterPosition(i)!!.itemView.let { it.findViewById(R.id.formlyInputEditText) ?: it.findViewById<EditText>(R.id.tv_email) }.setText(value)
        }
        // Row 6 holds the form's submit button.
        form.findViewHolderForAdapterPosition(6)!!.itemView.findViewById<Button>(R.id.formlyButton).performClick()
        idle()
        // The form asks for the questions screen with startActivityForResult, so the intent is
        // read from the pending result requests.
        val questions = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(SecurityQuestionActivity::class.java.name, questions.component?.className)
        return activity to questions
    }

    private fun openQuestions(intent: Intent): Pair<SecurityQuestionActivity, RecyclerView> {
        val screen = Robolectric.buildActivity(SecurityQuestionActivity::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // The adapter is set once the questions have loaded.
        AppBackend.waitFor { list.adapter != null }
        return screen to list.laidOut()
    }

    /**
     * Idling, laying out and idling again lets validation after the click rebind rows and show
     * errors.
     */
    private fun submit(screen: SecurityQuestionActivity, list: RecyclerView) {
        screen.findViewById<Button>(R.id.submitButton).performClick()
        idle()
        list.laidOut()
        idle()
    }

    /**
     * Null when no dialog has been shown.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    @Test
    fun signUpAnswersTheSecurityQuestionsThenRegistersAndSignsIn() {
        val (signIn, request) = signUp("new@example.org", "secret-12")
        val (screen, list) = openQuestions(request)
        // The questions screen titles itself with the sign-up string.
        assertEquals(signIn.getString(R.string.sign_up), screen.supportActionBar?.title)
        // Choice 2 is the first pet and choice 1 the first school, so the saved pairs are pet to
        // Rex and school to Elm Road.
        list.answer(0, 2, "Rex")
        list.answer(1, 1, "Elm Road")
        submit(screen, list)
        // A valid submission finishes the screen with its result set.
        assertTrue(screen.isFinishing)

        // Returns the questions screen's result to the sign-in activity, which then registers the
        // account.
        shadowOf(signIn).receiveResult(request, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        // The dialog appears once registration and sign-in are done.
        AppBackend.waitFor { latestDialog()?.isShowing == true }
        assertTrue(TallatoSDK.isLoggedIn())
        // The full name joins the form's first and last names.
        assertEquals("Ann Lee", state.user("new@example.org").fullName)
        assertEquals(listOf("Your first pet?" to "Rex", "Your first school?" to "Elm Road"),
            state.securityQuestions("new@example.org").map { it.question to it.answer })
    }

    @Test
    fun everyRowNeedsAQuestionAndAnAnswerAndNoQuestionTwice() {
        // Opened straight with the sign-up extra, without going through the form.
        val (screen, list) = openQuestions(Intent(backend.app, SecurityQuestionActivity::class.java)
            .putExtra("SECURITY_QUESTIONS_SIGN_UP", true))
        // Row 0 gets an answer and row 1 is left untouched.
        list.row(0).findViewById<EditText>(R.id.editText).apply { requestFocus(); setText("Rex") }
        submit(screen, list)
        val required = list.row(1)
        // Error strings take the 1-based row number, so row 1 reads 2.
        assertEquals(screen.getString(R.string.sign_up_security_question_required, 2),
            required.findViewById<TextView>(R.id.selectionDownRequiredLabel).text.toString())
        assertEquals(View.VISIBLE, required.findViewById<View>(R.id.selectionDownRequiredLabel).visibility)
        assertEquals(screen.getString(R.string.sign_up_answer_required, 2), required.findViewById<TextInputLayout>(R.id.textInputLayout).error)
        // Row 0 has an answer, so it shows no answer error.
        assertNull(list.row(0).findViewById<TextInputLayout>(R.id.textInputLayout).error)
        assertFalse(screen.isFinishing)

        // Both rows choose entry 1, the same question.
        list.answer(0, 1, "Rex")
        list.answer(1, 1, "Elm Road")
        submit(screen, list)
        // The duplicate is reported as a toast and the screen stays open.
        assertEquals(screen.getString(R.string.sign_up_selected_security_question_duplicate_question, 2), ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
    }

    @Test
    fun anAlreadyRegisteredEmailWithItsPasswordSignsIn() {
        // The account exists before sign-up, with the same password the form will send.
        backend.register("rider@example.org", "secret-1")
        val (signIn, request) = signUp("rider@example.org", "secret-1")
        val (screen, list) = openQuestions(request)
        list.answer(0, 1, "Elm Road")
        list.answer(1, 2, "Rex")
        submit(screen, list)

        shadowOf(signIn).receiveResult(request, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        AppBackend.waitFor { latestDialog()?.isShowing == true }
        // Sign-in still succeeds with the existing account's password.
        assertTrue(TallatoSDK.isLoggedIn())
        // The server refused the second account (102), so the first one's questions are still none.
        assertTrue(state.securityQuestions("rider@example.org").isEmpty())
    }
}
