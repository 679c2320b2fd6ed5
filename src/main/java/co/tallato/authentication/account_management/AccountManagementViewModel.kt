/*
 * Holds the account management screen's data calls: the form definitions, the current user and
 * user updates. The forms come from ConfHelper on the IO dispatcher, so getFormly must be called
 * from a coroutine. The get and update calls each return the LiveData of a domain use case. An
 * update can carry an hCaptcha token, which is added to the request parameters before they are
 * sent.
 */
package co.tallato.authentication.account_management

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import co.tallato.captcha.HCaptchaHelper
import co.tallato.domain.interactor.authentication.GetUser
import co.tallato.domain.interactor.authentication.UpdateUser
import co.tallato.domain.interactor.authentication.UpdateUserRequestValues
import co.tallato.domain.model.authentication.CaptchaDetails
import co.tallato.domain.model.authentication.Formly
import co.tallato.domain.model.common.Result
import co.tallato.domain.model.common.api_response_data.UserProfileData
import co.tallato.helpers.ConfHelper
import com.google.gson.Gson
import com.hcaptcha.sdk.HCaptchaTokenResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AccountManagementViewModel(
    val confHelper: ConfHelper,
    private val updateUserUseCase: UpdateUser,
    private val getUserUseCase: GetUser,
    private val gson: Gson) : ViewModel() {

    /**
     * Reads confHelper.accountManagementForms on Dispatchers.IO and resumes the caller with the
     * list.
     */
    suspend fun getFormly(): List<Formly> {
        return withContext(Dispatchers.IO) {
            confHelper.accountManagementForms
        }
    }

    fun getUser(): LiveData<Result<UserProfileData>> {
        return getUserUseCase.getLiveData(null)
    }

    fun updateUser(params: MutableMap<String, Any>, captchaResponse: HCaptchaTokenResponse?): LiveData<Result<UserProfileData>> {
        // Only a non-null captcha response adds anything; without one the parameters go out
        // unchanged.
        captchaResponse?.run {
            val captchaParams = HCaptchaHelper.getCaptchaParams(tokenResult, confHelper.hCaptchaSiteKey ?: "")
            // Writes into the caller's map in place, so the entry stays in that map after the
            // call.
            params.put("captcha_details", CaptchaDetails("HCAPTCHA", captchaParams))
        }
        return updateUserUseCase.getLiveData(UpdateUserRequestValues(params))
    }
}
