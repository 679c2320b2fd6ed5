/*
 * Hosts the biometric settings screen: it sets the toolbar title from the launching intent's
 * optional "title" extra and passes a new BiometricSettingsFragment to replaceFragment for the
 * container view.
 */
package co.tallato.biometric

import android.annotation.SuppressLint
import android.os.Bundle
import co.tallato.base.ToolbarActivity
import co.tallato.widgets.util.replaceFragment
import org.octa.tallato.R

@SuppressLint("Registered")
class BiometricSettingActivity : ToolbarActivity() {

    override fun getLayoutRes(): Int = R.layout.activity_biometric_settings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(intent?.extras?.getString("title"))

        replaceFragment(this, BiometricSettingsFragment(), R.id.container)
    }
}
