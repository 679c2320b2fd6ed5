/*
 * Holds the settings screen's state: the menu groups for the current sign-in state and a one-shot
 * signal that security questions are unanswered. The fragment calls loadMenuGroups on resume and
 * after logout, and it calls the user-info and security checks only when signed in and online.
 */
package co.tallato.settings

import androidx.lifecycle.MutableLiveData
import co.tallato.base.BaseViewModel
import co.tallato.helpers.ConfHelper
import co.tallato.sdk.TallatoSDK
import co.tallato.sdk.model.menu.MenuGroup
import co.tallato.sdk.network_impl.BMNetwork
import co.tallato.securityquestion.SecurityQuestionCheckListener
import co.tallato.securityquestion.UserSecurityQuestionChecker
import javax.inject.Inject

class SettingsViewModel @Inject constructor() : BaseViewModel() {

    val settingListLiveData by lazy { MutableLiveData<List<MenuGroup>>() }

    val enforceSecurityQuestionsLiveData by lazy { MutableLiveData<Unit>() }

    /**
     * Latch that keeps the enforcement signal from being emitted again, for example on every
     * onResume.
     */
    private var securityQuestionsEnforced = false

    @Inject
    lateinit var bmNetwork: BMNetwork
    @Inject
    lateinit var configHelper: ConfHelper
    @Inject
    lateinit var userSecurityQuestionChecker: UserSecurityQuestionChecker

    fun checkIfSecurityQuestionsAreAnswered() {
        // Only the empty case is acted on; nothing is emitted when questions are answered.
        userSecurityQuestionChecker.checkIfEmpty(object : SecurityQuestionCheckListener {
            override fun onEmpty() {
                if (!securityQuestionsEnforced) {
                    securityQuestionsEnforced = true
                    enforceSecurityQuestionsLiveData.value = Unit
                }
            }
        })
    }

    fun checkUserInfo() {
        val userInfoCheck = TallatoSDK.updateUserInfoDatabase()
        // Subscribed without callbacks, so any result or error is not handled here.
        userInfoCheck.subscribe()
    }

    fun cleanUp() {
        bmNetwork.cancelGetUser()
    }

    /**
     * Uses setValue, so it must be called on the main thread; the list is picked by the sign-in
     * state at the time of the call.
     */
    fun loadMenuGroups() {
        val settings = configHelper.supportedSettingsList
        if (TallatoSDK.isLoggedIn()) {
            settingListLiveData.value = settings.getSignedInMenuGroups()
        } else {
            settingListLiveData.value = settings.getSignedOutMenuGroups()
        }
    }


}
