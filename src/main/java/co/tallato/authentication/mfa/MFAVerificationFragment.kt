/*
 * The second sign-in step reuses the enrollment layout but hides the mobile entry and the send
 * button, because the sign-in has already sent the code. Only the code entry, verify and resend
 * work here, and all of them go through the view model owned by MultiFactorAuthenticationActivity.
 * The view model closes the screen on success, so this fragment handles only errors and the
 * waiting state.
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
import com.google.android.material.textfield.TextInputLayout
import org.octa.tallato.R

/**
 * The second step of signing in with two-factor sign-in on: the code the sign-in sent by SMS is
 * typed back, and its check gives the session token.
 */
class MFAVerificationFragment : BaseMvvmFragment() {

    override fun onInject() {
        CustomerMobileApp.appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_mfa_code, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if another activity hosts this fragment.
        val viewModel = (requireActivity() as MultiFactorAuthenticationActivity).viewModel
        val codeLayout = view.findViewById<TextInputLayout>(R.id.mfaCodeInputLayout)
        val code = view.findViewById<EditText>(R.id.mfaCodeEditText)
        val verify = view.findViewById<Button>(R.id.mfaVerifyButton)
        val resend = view.findViewById<Button>(R.id.mfaResendButton)
        // The number is masked once, when the view is created. Nothing here observes codeSent, so
        // a later change to mobileNumber is not shown.
        view.findViewById<TextView>(R.id.mfaMessageTextView).text =
            getString(R.string.two_factor_auth_code_sent_message, Util.maskMobileNumber(viewModel.mobileNumber))
        view.findViewById<View>(R.id.mfaMobileInputLayout).hide()
        view.findViewById<View>(R.id.mfaSendCodeButton).hide()

        verify.setOnClickListener {
            codeLayout.error = null
            // The enable flag is always true here. During a sign-in's verification, submitCode
            // uses the sign-in call and ignores the flag's enroll or disable meaning.
            viewModel.submitCode(code.text.toString().trim(), true)
        }
        // A successful resend changes nothing on screen here; only a failure shows, through
        // codeError.
        resend.setOnClickListener { viewModel.resendCode() }

        viewModel.codeError.observe(viewLifecycleOwner, Observer { event ->
            codeLayout.error = event.contentIfNotHandled ?: return@Observer
        })
        viewModel.displayState.observe(viewLifecycleOwner, Observer { state ->
            val idle = state != MultiFactorAuthenticationViewModel.DisplayState.WAITING
            verify.isEnabled = idle
            resend.isEnabled = idle
        })
    }

    companion object {
        fun newInstance(): MFAVerificationFragment = MFAVerificationFragment()
    }
}
