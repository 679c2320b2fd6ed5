/*
 * Security-question screen that reuses the settings flow but shows a sign-out button and answers
 * back presses with the host activity's exit dialog.
 */
package co.tallato.securityquestion.blockaccess

import android.os.Bundle
import co.tallato.base.MasterActivity
import co.tallato.securityquestion.settings.SecurityQuestionSettingFragment
import co.tallato.use_tickets.BackHandler

class SecurityQuestionBlockAccessFragment : SecurityQuestionSettingFragment(), BackHandler {

    override fun onBackPressed(): Boolean {
        (activity as MasterActivity).showExitDialog()
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set during creation so that the parent's success animation later hides the sign-out
        // button.
        isSignOutButtonRequired = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
