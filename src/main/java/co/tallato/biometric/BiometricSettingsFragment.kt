/*
 * Shows a single biometric on/off switch whose starting value is read from BiometricKeystore when
 * the view is created. Turning the switch on from an off start is intercepted: the switch is put
 * back to off and a dialog is shown instead. The dialog either sends the user to system settings
 * or shows a sign-out notice. When the fragment stops, the switch value is written back only if it
 * changed. Stored biometric data is cleared whenever the switch is off.
 */
package co.tallato.biometric

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import co.tallato.base.BaseFeatureToggleFragment
import co.tallato.data.sdk.BiometricKeystore
import co.tallato.widgets.util.isBiometricReady
import org.octa.tallato.R

class BiometricSettingsFragment : BaseFeatureToggleFragment() {

    /**
     * Stays false if no context was attached when the view was created; onStop compares against it
     * to decide whether to write, and the switch handler uses it to block enabling.
     */
    private var initialSwitchState = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setDescription(getString(R.string.settings_biometric_description))
        context?.let {
            initialSwitchState = BiometricKeystore.isBiometricEnabled(it)
            switchState = initialSwitchState
        }
    }

    /**
     * For example, a start of true and a switch now at false writes false and removes the data. A
     * start and end of false skips the write but still removes the data on every stop.
     */
    override fun onStop() {
        super.onStop()
        context?.let {
            if (initialSwitchState != switchState) {
                BiometricKeystore.setBiometricEnabled(switchState, it)
            }
            if (!switchState) {
                BiometricKeystore.removeBiometricData(it)
            }
        }
    }

    override fun onSwitchCheckedChange(buttonView: CompoundButton, isChecked: Boolean) {
        super.onSwitchCheckedChange(buttonView, isChecked)
        // Only an attempt to switch on from an off start is handled here. If forcing the switch
        // back to false re-enters this handler, isChecked is false and the condition fails.
        if (!initialSwitchState && isChecked) {
            requireView().findViewById<SwitchCompat>(co.tallato.R.id.switchCompat).isChecked = false
            context?.let {
                // Without a ready biometric setup, the user is offered the system settings dialog;
                // otherwise the sign-out notice is shown.
                if (!it.isBiometricReady()) {
                    showAlertToSetupBiometric()
                    return
                }
                showAlertToLogoutAndEnableBiometric()
            } ?: kotlin.run {
                showAlertToSetupBiometric()
            }
        }
    }

    /**
     * when biometric is disabled in Android Settings app (when biometric doesn't have data)
     * this dialog is display in open settings */
    private fun showAlertToSetupBiometric() = showDialog(
        getString(R.string.settings_biometric_not_setup_title),
        getString(R.string.settings_biometric_not_setup_body),
        getString(R.string.settings_biometric_not_setup_positive_button),
        getString(R.string.popup_cancel),
        positiveAction = {
            lunchBiometricSettings()
        }
    )


    /**
     * when user just enabled biometric
     */
    private fun showAlertToLogoutAndEnableBiometric() = showDialog(
        getString(R.string.settings_biometric_sign_out_title),
        String.format(getString(R.string.settings_biometric_sign_out_body), getString(R.string.app_name)),
        getString(R.string.v3_popup_ok)
    )

    /**
     * Opens the security settings screen first. If starting that activity throws, for example
     * because nothing handles the action, it opens the general settings screen instead.
     */
    private fun lunchBiometricSettings() {
        try {
            startActivity(Intent(Settings.ACTION_SECURITY_SETTINGS))
        } catch (ex: Exception) {
            startActivity(Intent(Settings.ACTION_SETTINGS))
        }
    }
}
