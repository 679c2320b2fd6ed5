/*
 * Finishes the hosting activity with a result when a final question list or an error reaches these
 * overrides. An error returns RESULT_CANCELED and a non-empty list returns RESULT_OK, both under
 * the extra key SECURITY_QUESTIONS_DATA. The view model comes from ViewModelProvider with the base
 * class's createViewModel factory.
 */
package co.tallato.securityquestion.signup

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import co.tallato.domain.model.common.BMError
import co.tallato.domain.model.security_questions.SecurityQuestionsResponse
import co.tallato.sdk.model.securityquestions.SecurityQuestionInfo
import co.tallato.securityquestion.base.SecurityQuestionBaseFragment
import org.octa.tallato.R

class SecurityQuestionSignUpFragment : SecurityQuestionBaseFragment() {
    override val submitButtonText: String get() = getString(R.string.sign_up)

    override fun observeError(error: BMError) {
        activity?.apply {
            setResult(
                Activity.RESULT_CANCELED,
                Intent().apply {
                    putExtra("SECURITY_QUESTIONS_DATA", error)
                })
        }
        // Finishing right after setResult delivers that result to the caller; both calls do
        // nothing if the fragment is no longer attached.
        activity?.finish()
    }

    override fun observeFinalSecurityQuestion(question: ArrayList<SecurityQuestionInfo>) {
        // An empty list is ignored, so the screen stays open and no result is set.
        if (question.isNotEmpty()) {
            // When offline, the list is not returned and only the connection dialog appears, so
            // the activity stays open.
            if (!isOnline) {
                connectionErrorDialog()
            } else {
                activity?.apply {
                    setResult(
                        Activity.RESULT_OK,
                        Intent().apply {
                            putExtra("SECURITY_QUESTIONS_DATA", question)
                        })
                }
                activity?.finish()
            }
        }
    }

    override fun onOnline() {
    }

    override fun onOffline() {

    }

    /**
     * This is a getter, so every access goes through ViewModelProvider again, which hands back the
     * instance already stored for this fragment after the first creation.
     */
    override val viewModel get() = ViewModelProvider(
        this,
        createViewModel(SecurityQuestionSignUpViewModel::class.java)
    )[SecurityQuestionSignUpViewModel::class.java]

    override fun observeSuccess(success: SecurityQuestionsResponse) {
    }

    companion object
}
