package co.tallato.securityquestion

import co.tallato.domain.interactor.securityquestions.UserSecurityQuestionUseCase
import co.tallato.domain.model.common.Result
import co.tallato.helpers.ConfHelper
import co.tallato.sdk.TallatoSDK

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Finds out whether the signed-in user has security questions, where the organization uses them.
 * The server is asked unless the user has set them since signing in on this device.
 */
class UserSecurityQuestionChecker @Inject constructor(
    private val confHelper: ConfHelper,
    private val userSecurityQuestionUseCase: UserSecurityQuestionUseCase
) {

    /**
     * Tells [listener] on the main thread when the user has none; a failed request tells nothing.
     */
    fun checkIfEmpty(listener: SecurityQuestionCheckListener) {
        if (!confHelper.isSecurityQuestionsEnabled || !TallatoSDK.isLoggedIn() ||
            TallatoSDK.SDKUtility.getIsUserUpdatedSecurityQuestions()) return
        CoroutineScope(Dispatchers.Main).launch {
            val result = userSecurityQuestionUseCase(Unit)
            if (result is Result.Success && result.data?.securityQuestionInfoList.isNullOrEmpty()) {
                listener.onEmpty()
            }
        }
    }
}
