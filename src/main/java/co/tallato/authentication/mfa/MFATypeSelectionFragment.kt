package co.tallato.authentication.mfa

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import co.tallato.CustomerMobileApp
import co.tallato.base.BaseMvvmFragment
import org.octa.tallato.R

/**
 * Lets the user choose how the sign-in codes arrive. Codes come by SMS, so the choice leads to
 * the enrollment with a mobile number.
 */
class MFATypeSelectionFragment : BaseMvvmFragment() {

    override fun onInject() {
        CustomerMobileApp.appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_mfa_type_selection, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewModel = (requireActivity() as MultiFactorAuthenticationActivity).viewModel
        view.findViewById<Button>(R.id.mfaSmsButton).setOnClickListener {
            viewModel.navigationState.value = MultiFactorAuthenticationActivity.MFAStages.ENROLLMENT
        }
    }

    companion object {
        fun newInstance(): MFATypeSelectionFragment = MFATypeSelectionFragment()
    }
}
