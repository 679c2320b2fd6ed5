/*
 * Hosts the notification settings screen: the toolbar title comes from the "title" intent extra,
 * or is empty when that extra is missing, and a NotificationSettingsFragment that slides in is
 * placed in R.id.fragment.
 */
package co.tallato.notification_settings

import android.os.Bundle
import android.transition.Slide

import co.tallato.base.ToolbarActivity
import co.tallato.widgets.util.replaceFragment

import org.octa.tallato.R

class NotificationSettingsActivity: ToolbarActivity() {
    override fun getLayoutRes(): Int = R.layout.activity_notification

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(intent.extras?.getString("title") ?: "")
        replaceFragment(NotificationSettingsFragment().apply {
            enterTransition = Slide()
        }, R.id.fragment)
    }
}
