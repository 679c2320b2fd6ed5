package co.tallato.authentication

import android.app.Application

import co.tallato.base.BaseViewModel
import co.tallato.domain.interactor.authentication.UpdateElertsTokenUseCase
import co.tallato.domain.model.authentication.UpdateElertsTokenRequestData
import co.tallato.helpers.ConfHelper
import co.tallato.sdk.model.common.User

import com.google.gson.Gson

/**
 * Base of the sign-in and sign-up view models: what both do once a user is signed in.
 */
abstract class BaseAuthenticationViewModel(
    private val confHelper: ConfHelper,
    private val updateElertsTokenUseCase: UpdateElertsTokenUseCase,
    gson: Gson
) : BaseViewModel() {

    @Suppress("UNCHECKED_CAST")
    fun <T : Application> getApplication(): T = context.applicationContext as T

    /**
     * With the Elerts SDK on, registers the signed-in user's session for Elerts on the server. A
     * failure is not shown: sign-in goes on without Elerts.
     */
    suspend fun checkAndLoginToElerts(user: User) {
        if (confHelper.isElertSdkEnabled) {
            updateElertsTokenUseCase(UpdateElertsTokenRequestData())
        }
    }
}
