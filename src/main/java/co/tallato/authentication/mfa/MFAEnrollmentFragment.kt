/*
 * Builds one screen for both enrolling and turning two-factor off, using the view model owned by
 * MultiFactorAuthenticationActivity. It starts with the message, the mobile entry (hidden for
 * enrolled users) and the send button. A codeSent event then swaps these for the code entry,
 * verify and resend. Errors are shown under whichever entry is visible, and every button is
 * disabled while the view model is WAITING.
 */
package co.tallato.authentication.mfa

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import co.tallato.CustomerMobileApp
import co.tallato.base.BaseMvvmFragment
import co.tallato.widgets.util.Util
import co.tallato.widgets.util.hide
import co.tallato.widgets.util.show
import com.google.android.material.textfield.TextInputLayout
import org.octa.tallato.R

/**
 * Turns two-factor sign-in on: a code goes by SMS to the mobile number the user gives, and the
 * code typed back confirms it. For an enrolled user the same steps, with the stored number, turn
 * it off.
 */
class MFAEnrollmentFragment : BaseMvvmFragment() {

    override fun onInject() {
        CustomerMobileApp.appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_mfa_code, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the fragment is hosted by any other activity.
        val viewModel = (requireActivity() as MultiFactorAuthenticationActivity).viewModel
        // Only status 1 counts as enrolled, so 0 or null (no user) leads to the enrollment path.
        val enrolled = viewModel.mfaEnrollmentStatus == 1
        val message = view.findViewById<TextView>(R.id.mfaMessageTextView)
        val mobileLayout = view.findViewById<TextInputLayout>(R.id.mfaMobileInputLayout)
        val mobile = view.findViewById<EditText>(R.id.mfaMobileEditText)
        val sendCode = view.findViewById<Button>(R.id.mfaSendCodeButton)
        val codeLayout = view.findViewById<TextInputLayout>(R.id.mfaCodeInputLayout)
        val code = view.findViewById<EditText>(R.id.mfaCodeEditText)
        val verify = view.findViewById<Button>(R.id.mfaVerifyButton)
        val resend = view.findViewById<Button>(R.id.mfaResendButton)

        // Empty when there is no user or no stored mobile number; that empty string is then masked
        // or prefilled.
        val storedMobile = viewModel.user?.mobile ?: ""
        if (enrolled) {
            message.text = getString(R.string.two_factor_auth_disable_message, Util.maskMobileNumber(storedMobile))
            // An enrolled user cannot edit the number, and the send button uses the stored one.
            mobileLayout.hide()
        } else {
            message.setText(R.string.two_factor_auth_enrollment_message)
            mobile.setText(storedMobile)
        }
        // The code step stays hidden until the first codeSent event.
        codeLayout.hide()
        verify.hide()
        resend.hide()

        sendCode.setOnClickListener {
            // Clears the last error so a new failure is not confused with an old one.
            mobileLayout.error = null
            viewModel.setUp(if (enrolled) storedMobile else mobile.text.toString().trim())
        }
        verify.setOnClickListener {
            codeLayout.error = null
            // The enrolled flag is negated: an enrolled user submits enable = false, which turns
            // two-factor off.
            viewModel.submitCode(code.text.toString().trim(), !enrolled)
        }
        resend.setOnClickListener { viewModel.resendCode() }

        // When contentIfNotHandled gives null, the observer returns without changing the layout.
        viewModel.codeSent.observe(viewLifecycleOwner, Observer { event ->
            event.contentIfNotHandled ?: return@Observer
            // mobileNumber is set by setUp only on success, so the number shown is the one the
            // code actually went to.
            message.text = getString(R.string.two_factor_auth_code_sent_message, Util.maskMobileNumber(viewModel.mobileNumber))
            mobileLayout.hide()
            sendCode.hide()
            codeLayout.show()
            verify.show()
            resend.show()
        })
        viewModel.codeError.observe(viewLifecycleOwner, Observer { event ->
            val error = event.contentIfNotHandled ?: return@Observer
            // A visible code entry means the error came from checking a code; otherwise it came
            // from sending, such as a rejected number.
            if (codeLayout.visibility == View.VISIBLE) codeLayout.error = error else mobileLayout.error = error
        })
        viewModel.displayState.observe(viewLifecycleOwner, Observer { state ->
            val idle = state != MultiFactorAuthenticationViewModel.DisplayState.WAITING
            sendCode.isEnabled = idle
            verify.isEnabled = idle
            resend.isEnabled = idle
        })
    }

    companion object {
        fun newInstance(): MFAEnrollmentFragment = MFAEnrollmentFragment()
    }
}
