package co.tallato.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import co.tallato.base.MasterActivity
import co.tallato.widgets.util.replaceFragment

import org.octa.tallato.R

/**
 * The settings menu (SettingsFragment). Started with navigationToOption "elerts_report", the
 * settings screen opens the Elerts report at once.
 */
class SettingsActivity : MasterActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setNavigationViewCheckedItem("settings")
        setToolbarTitle(confHelper.getNavigationMenuScreenTitleFromTheConfig("settings"))
        if (savedInstanceState == null) {
            replaceFragment(SettingsFragment(), R.id.container)
        }
    }

    override fun getLayoutRes(): Int = R.layout.activity_settings

    /**
     * The Elerts report answers request 120: the settings screen shows whether it was sent (no
     * "elert_error_message") or why not.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 120 && resultCode == Activity.RESULT_OK && data != null) {
            val errorMessage = data.getStringExtra("elert_error_message")
            (supportFragmentManager.findFragmentById(R.id.container) as? SettingsFragment)
                ?.showElertsDialog(errorMessage == null, errorMessage, data.getIntExtra("elert_error_code", 0))
        }
    }
}
