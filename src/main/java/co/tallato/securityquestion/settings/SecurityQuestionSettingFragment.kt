/*
 * Drives the security-question update screen from the view model's callbacks. An error makes the
 * layout readable by accessibility services again and re-shows the form. A non-empty final
 * question list swaps the submit button for a progress indicator. Success runs a two-stage
 * transition that ends the activity. Subclasses can set isSignOutButtonRequired so the success
 * path also hides the sign-out button. The action bar that is hidden on success is shown again in
 * onDestroy.
 */
package co.tallato.securityquestion.settings

import android.content.Context
import android.transition.TransitionManager
import android.view.View
import android.view.accessibility.AccessibilityManager
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import androidx.lifecycle.ViewModelProvider
import org.octa.tallato.R
import co.tallato.domain.model.common.BMError
import co.tallato.domain.model.security_questions.SecurityQuestionsResponse
import co.tallato.sdk.model.securityquestions.SecurityQuestionInfo
import co.tallato.securityquestion.base.SecurityQuestionBaseFragment
import co.tallato.widgets.transition.SuperAutoTransition
import co.tallato.widgets.util.Util
import co.tallato.widgets.util.announce
import co.tallato.widgets.util.hide
import co.tallato.widgets.util.hideViewGroup
import co.tallato.widgets.util.invisible
import co.tallato.widgets.util.showViewGroup
import co.tallato.sdk.show
import kotlinx.android.synthetic.main.fragment_security_question.*
import java.util.ArrayList

open class SecurityQuestionSettingFragment : SecurityQuestionBaseFragment() {

    override val submitButtonText: String get() {
        return getString(R.string.update)
    }

    override fun observeError(error: BMError) {
        parentConstraintLayout.importantForAccessibility =
            View.IMPORTANT_FOR_ACCESSIBILITY_YES
        // Offline errors leave the views untouched; only online errors are handled and bring back
        // the title, list and submit button.
        if (isOnline) {
            handleError(error)
            arrayOf(
                titleTextView,
                recyclerView,
                submitButton
            ).showViewGroup()
        }
    }

    override fun observeFinalSecurityQuestion(question: ArrayList<SecurityQuestionInfo>) {
        // An empty list does nothing, and offline shows the connection dialog instead of the
        // progress state.
        if (question.isNotEmpty()) {
            if (!isOnline) {
                connectionErrorDialog()
            } else {
                if (Util.isTalkBackAccessibilityEnabled(context)) {
                    (view?.context?.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager).interrupt()
                }
                // Hides the whole layout from accessibility services while the request runs;
                // observeError sets it back to YES.
                parentConstraintLayout.importantForAccessibility =
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
                submitButton.invisible()
                progressLayout.show()
            }

        }
    }

    override fun observeSuccess(success: SecurityQuestionsResponse) {
        showSuccessAnimation()
    }

    private fun showSuccessAnimation() {
        if (isSignOutButtonRequired) {
            signOutButton.hide()
        }
        showActionBar(false)
        // The first stage (300 ms) hides the form and progress, and its end callback starts the
        // second stage (400 ms), which shows the checkmark and success text. The activity finishes
        // 500 ms after the checkmark is selected, about 1.2 s in all.
        SuperAutoTransition().apply {
            duration = 300
            interpolator = LinearOutSlowInInterpolator()
            doOnEnd {
                SuperAutoTransition().apply {
                    duration = 400
                    doOnEnd {
                        checkmark.isSelected = true
                        checkmark.postDelayed({
                            // The activity may already be gone or finishing by the time the
                            // delayed callback runs.
                            if (activity != null && !activity!!.isFinishing) {
                                activity?.finish()
                            }
                        }, 500)
                    }
                    // The transition has to begin before the visibility change so it can capture
                    // both the start and end states.
                    TransitionManager.beginDelayedTransition(parentLayout, this)
                    context?.announce(successTextView.text.toString())
                    arrayOf(
                        checkmark,
                        successTextView
                    ).showViewGroup()
                }

            }
            TransitionManager.beginDelayedTransition(parentLayout, this)
            arrayOf(
                titleTextView,
                recyclerView,
                submitButton,
                progressLayout
            ).hideViewGroup()
        }
    }


    override fun onDestroy() {
        showActionBar(true)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Each read builds a new provider for this fragment, but the provider returns the same cached
     * instance for the same owner.
     */
    override val viewModel: SecurityQuestionSettingViewModel get() {
        return ViewModelProvider(this, createViewModel(SecurityQuestionSettingViewModel::class.java))
            .get(SecurityQuestionSettingViewModel::class.java)
    }

}
