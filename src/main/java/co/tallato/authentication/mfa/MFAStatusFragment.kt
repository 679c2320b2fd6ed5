/*
 * Shows the user's two-factor enrollment as a switch and turns a tap on it into a navigation
 * request instead of a direct toggle. onViewCreated reads the activity's shared view model and
 * sets the description, switch state, accessibility label and masked mobile number. It then
 * installs a click listener that posts a stage to navigationState and puts the switch back to the
 * enrolled value.
 */
package co.tallato.authentication.mfa

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import androidx.lifecycle.ViewModelProvider
import co.tallato.CustomerMobileApp
import co.tallato.base.BaseFeatureToggleFragment
import co.tallato.widgets.util.Util
import kotlinx.android.synthetic.main.fragment_base_feature_toggle.*
import org.octa.tallato.R

class MFAStatusFragment : BaseFeatureToggleFragment() {

    lateinit var multiFactorAuthenticationViewModel: MultiFactorAuthenticationViewModel
    /**
     * Set once in onViewCreated from mfaEnrollmentStatus == 1; the click listener uses it both to
     * choose the next stage and to restore the switch.
     */
    private var enrolled = false

    override fun onInject() {
        CustomerMobileApp.appComponent.inject(this)
    }

    override fun onSwitchCheckedChange(buttonView: CompoundButton, isChecked: Boolean) {
        super.onSwitchCheckedChange(buttonView, isChecked)
        updateSwitchContentDescription(isChecked)
    }

    /**
     * Builds the label as an action plus the title, so an enrolled user hears the disable text and
     * a user who is not enrolled hears the enable text.
     */
    private fun updateSwitchContentDescription(enabled: Boolean) {
        if (enabled) {
            switchCompat.contentDescription = getString(R.string.two_factor_auth_enrollment_button_disable) + " " + getString(R.string.two_factor_auth_title)
        } else {
            switchCompat.contentDescription = getString(R.string.two_factor_auth_enrollment_button_enable) + " " + getString(R.string.two_factor_auth_title)
        }
    }

    override fun onEditButtonClicked(view: View) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so this fragment shares the instance the activity observes; the
        // cast throws if any other activity hosts the fragment.
        multiFactorAuthenticationViewModel = ViewModelProvider(requireActivity(), (requireActivity() as MultiFactorAuthenticationActivity).createViewModel(MultiFactorAuthenticationViewModel::class.java)).get(MultiFactorAuthenticationViewModel::class.java)
        enrolled = multiFactorAuthenticationViewModel.mfaEnrollmentStatus == 1
        val description = getString(R.string.two_factor_auth_status_screen_message,
               multiFactorAuthenticationViewModel.mfaConfig.config.otpLength)
        setDescription(description)
        switchState = enrolled
        updateSwitchContentDescription(enrolled)
        if (enrolled) {
            // A null mobile becomes an empty string before masking.
            setAndDisplayMobileInformation(Util.maskMobileNumber(multiFactorAuthenticationViewModel.user?.mobile ?: ""), "")
        }
        switchCompat.setOnClickListener {
            // Enrolled users go to ENROLLMENT and others to TYPE_SELECTION; postValue delivers to
            // observers later on the main thread, so the switch reset below runs first.
            if(enrolled){
                multiFactorAuthenticationViewModel.navigationState.postValue(MultiFactorAuthenticationActivity.MFAStages.ENROLLMENT)
            } else {
                multiFactorAuthenticationViewModel.navigationState.postValue(MultiFactorAuthenticationActivity.MFAStages.TYPE_SELECTION)
            }
            // Reset the switch to the current enrollment state
            switchState = enrolled
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object {
        /**
         * The arguments bundle is empty; everything the screen shows comes from the shared view
         * model.
         */
        fun newInstance(): MFAStatusFragment {
            val args = Bundle()
            val fragment = MFAStatusFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
