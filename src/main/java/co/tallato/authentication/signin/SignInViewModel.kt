/*
 * Runs sign-in for the sign-in screen and reports each outcome through LiveData fields that the
 * screen observes. getOauthToken builds a request map from the credentials and device details,
 * sends it to get an OAuth token, and then either asks the UI to open MFA verification or hands
 * the token to signIn. signIn logs in through the SDK and calls the base class's
 * checkAndLoginToElerts before it publishes the user. Each flow shares loadingLiveData and sets it
 * to false on its own exit paths.
 */
package co.tallato.authentication.signin

import android.os.Build

import androidx.lifecycle.MutableLiveData

import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.authentication.BaseAuthenticationViewModel
import co.tallato.authentication.mfa.MultiFactorAuthenticationActivity
import co.tallato.captcha.HCaptchaHelper
import co.tallato.domain.interactor.authentication.GetOAuthTokenUseCase
import co.tallato.domain.interactor.authentication.ResendVerificationEmailUseCase
import co.tallato.domain.interactor.authentication.UpdateElertsTokenUseCase
import co.tallato.domain.interactor.notification.GetNotificationsUseCase
import co.tallato.domain.model.authentication.CaptchaDetails
import co.tallato.domain.model.authentication.CaptchaParams
import co.tallato.domain.model.authentication.SignInRequestValue
import co.tallato.domain.model.common.BMError
import co.tallato.domain.model.common.Result
import co.tallato.helpers.ConfHelper
import co.tallato.sdk.Api.ApiUtility
import co.tallato.sdk.TallatoSDK
import co.tallato.sdk.data.identifiers.IdentifiersRepository
import co.tallato.sdk.data.userAccount.UserAccountRepository
import co.tallato.sdk.model.common.User

import com.google.gson.Gson
import com.hcaptcha.sdk.HCaptchaTokenResponse

import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.URLEncoder
import java.util.Calendar
import java.util.GregorianCalendar

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.octa.tallato.R

class SignInViewModel(
    private val getNotificationsUseCase: GetNotificationsUseCase,
    private val resendVerificationEmailUseCase: ResendVerificationEmailUseCase,
    private val oAuthTokenUseCase: GetOAuthTokenUseCase,
    private val identifiersRepository: IdentifiersRepository,
    private val userAccountRepository: UserAccountRepository,
    private val confHelper: ConfHelper,
    private val gson: Gson,
    updateElertsTokenUseCase: UpdateElertsTokenUseCase
) : BaseAuthenticationViewModel(confHelper, updateElertsTokenUseCase, gson) {

    /**
     * Defaults let it be built without some user fields; getOauthToken passes "" when the user or
     * its mobile or uuid is null.
     */
    data class MFALaunchData(val purpose: MultiFactorAuthenticationActivity.MFAStages, val verificationKey: String = "", val mobileNumber: String = "", val userUuid: String = "")

    /**
     * Each field is created on first access; coroutine paths set values directly, while
     * clearLiveData posts them.
     */
    val unreadNotificationLiveData: MutableLiveData<Int> by lazy { MutableLiveData<Int>() }
    val resendVerificationLiveData: MutableLiveData<Int> by lazy { MutableLiveData<Int>() }
    val emailConfirmationLiveData : MutableLiveData<Unit> by lazy { MutableLiveData<Unit>() }
    val signInSuccessLiveData : MutableLiveData<User> by lazy { MutableLiveData<User>() }
    val invalidUserNamePasswordLiveData : MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val loadingLiveData: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val mfaLaunchLiveData : MutableLiveData<MFALaunchData> by lazy { MutableLiveData<MFALaunchData>() }

    /**
     * Drops null values, so missing fields are left out of the request rather than sent as null.
     * For example, a null email adds no "email" key. It returns the same map so calls can be
     * chained.
     */
    private fun <K, V> addIfNotNullValue(map: MutableMap<K, V>, key: K, value: V?): MutableMap<K, V> {
        value?.let { map[key] = value }
        return map
    }

    private fun buildQueryMap(displayName: String?, email: String?,
                              password: String?, signInType: String?,
                              accessToken: String?): MutableMap<String, Any> {
        // The let returns prepareQueryMap's result, which is this same map with the device fields
        // added.
        val queryMap = hashMapOf<String, Any>().let {
            addIfNotNullValue(it, "first_name", displayName)
            addIfNotNullValue(it, "email", email)
            addIfNotNullValue(it, "login_type", signInType)
            addIfNotNullValue(it, "password", password)
            addIfNotNullValue(it, "access_token", accessToken)
            prepareQueryMap(it)
        }

        return queryMap
    }

    private fun prepareQueryMap(queryMap: MutableMap<String, Any>):MutableMap<String, Any> {
        // URL-encodes the model, so "Pixel 7" becomes "Pixel+7". If encoding fails, device_model
        // and device_nickname are both left out.
        val deviceName = try {
            URLEncoder.encode(Build.MODEL, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            null
        }
        val osVersion = Build.VERSION.RELEASE
        queryMap["device_os_version"] = osVersion
        queryMap["device_os"] = "android"
        queryMap["osi"] = TallatoSDK.SDKUtility.getDeviceOsi()
        deviceName?.let { queryMap["device_model"] = it }
        deviceName?.let { queryMap["device_nickname"] = it }
        // Added only when the identifiers repository has a value; device_time below follows the
        // same rule.
        identifiersRepository.getAttribute("aii")?.let { queryMap["aii"] =  it }
        queryMap["app_version"] = TallatoSDK.SDKUtility.getAppVersion()
        queryMap["client_id"] = TallatoSDK.SDKUtility.getClientId()
        ApiUtility.getSFromCalendar(Calendar.getInstance())?.let { queryMap["device_time"] = it }

        return queryMap
    }

    /**
     * Uses postValue, so it can be called from any thread; the updates reach observers on the main
     * thread later.
     */
    fun clearLiveData(){
        errorLiveData.postValue(null)
        invalidUserNamePasswordLiveData.postValue(false)
    }

    fun getOauthToken(displayName: String?, email: String?,
                      password: String?, signInType: String?,
                      accessToken: String?,
                      captchaResponse: HCaptchaTokenResponse?,
                      analyticsPlatformAdapter: AnalyticsPlatformAdapter) = uiScope.launch {
        // Each branch below sets loading back to false, except the MFA launch and the hand-off to
        // signIn, which keep the spinner showing.
        loadingLiveData.value = true
        val queryMap = buildQueryMap(displayName, email, password, signInType, accessToken)
        // Captcha fields are added only when the user solved a captcha. A missing site key falls
        // back to "".
        captchaResponse?.let {
            val captchaParams :CaptchaParams = HCaptchaHelper.getCaptchaParams(it.tokenResult, confHelper.getHCaptchaSiteKey() ?:"")
            queryMap["captcha_details"] = CaptchaDetails("HCAPTCHA", captchaParams)
            queryMap["skip_captcha_validation"] = "false"
        }
        val result = oAuthTokenUseCase.invoke(SignInRequestValue(queryMap))
        when (result) {
            is Result.Success -> {
                val response = result.data
                response?.let {
                    // The captcha token is marked used once the server has answered, both here and
                    // in the failure branch, and the outcome is logged to analytics.
                    if(captchaResponse != null){
                        captchaResponse!!.markUsed()
                        analyticsPlatformAdapter.captchaVerification("signin", "native", "success", "")
                    }
                    // MFA verification starts only when the feature is enabled and the enrollment
                    // status is exactly 1. Otherwise a present token goes to signIn, with a null
                    // status treated as 0, and a missing token just stops loading.
                    if(confHelper.isMultiFactorAuthEnabled()
                        && it.mfaEnrollmentStatus == 1){
                        mfaLaunchLiveData.postValue(
                            MFALaunchData(
                                MultiFactorAuthenticationActivity.MFAStages.VERIFICATION,
                                it.mfaConfig.verificationKey,
                                it.user?.mobile ?:"",
                                it.user?.uuid ?: ""
                            )
                        )
                    }else{
                        it.oauthToken?.let {oauthToken->
                            signIn(oauthToken,it.mfaEnrollmentStatus ?: 0)
                        } ?: run { loadingLiveData.value = false }
                    }
                } ?: run { loadingLiveData.value = false }
            }
            is Result.Failure -> {
                loadingLiveData.value = false
                // Only the first error is checked. A 401 sets the invalid username or password
                // flag, and any other code goes to errorLiveData.
                val error = result.bmError.first()
                if (error.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    invalidUserNamePasswordLiveData.value = true
                } else {
                    errorLiveData.value = result.bmError.first()
                }
                if(captchaResponse != null){
                    captchaResponse!!.markUsed()
                    analyticsPlatformAdapter.captchaVerification("signin", "native", "failure", "")
                }
            }
            else -> {}
        }
    }

    fun loadNotification() = uiScope.launch {
        val result = getNotificationsUseCase.invoke(Unit)
        when (result) {
            is Result.Success -> {
                // Counts the notifications whose read flag is false, and treats null data or a
                // null list as 0. For example, 5 notifications with 2 read gives 3.
                val unreadNotifications = result.data?.notifications?.filterNot { it.read }?.count() ?: 0
                unreadNotificationLiveData.value = unreadNotifications
            }
            else -> {}
        }
    }

    fun logAccessTime() = uiScope.launch {
        // Stores the current local time as the last access time.
        userAccountRepository.insertOrUpdateLastAccessTime(GregorianCalendar())
    }

    /**
     * Publishes a string resource id rather than text; the observer resolves it to a message.
     */
    fun resendVerificationEmail() = uiScope.launch {
        loadingLiveData.value = true
        val result = resendVerificationEmailUseCase.invoke(Unit)
        when (result) {
            is Result.Success -> {
                loadingLiveData.value = false
                resendVerificationLiveData.value = R.string.msg_verification_email_sent
            }
            is Result.Failure -> {
                loadingLiveData.value = false
                resendVerificationLiveData.value = R.string.msg_problem_sending_verification_email
            }
            else -> {}
        }
    }

    fun setProgressBarVisibility(isLoading: Boolean) {
        loadingLiveData.value = isLoading
    }

    /**
     * doLogin's stream is unwrapped to its data and handled in subscribe. If the organization
     * requires email verification and the user is unverified, only the email confirmation event is
     * sent. A failure hides the spinner and converts the throwable with BMError.fromThrowable.
     */
    fun signIn(oauthToken: String, mfaEnrollmentStatus: Int?) = uiScope.launch {
        loadingLiveData.value = true
        // The result of map is null-checked, so when nothing comes back there is no subscription
        // and loading stays true.
        TallatoSDK.doLogin(oauthToken)
            .map { it.data }
            ?.subscribe ({ result ->
                if (result?.organizationDetails?.requiresEmailVerification == true && result.user?.isEmailVerified == false) {
                    loadingLiveData.value = false
                    emailConfirmationLiveData.value = Unit
                } else {
                    // A null user publishes nothing, and the spinner is left on.
                    result.user?.let {
                        // Starts a new uiScope coroutine because the subscribe callback is not a
                        // coroutine, so the Elerts step has to run in a launched block.
                        uiScope.launch {
                            // Puts the enrollment status on the user before it is published, and
                            // checkAndLoginToElerts runs first, so observers get
                            // signInSuccessLiveData only after that step returns.
                            it.mfaEnrollmentStatus = mfaEnrollmentStatus ?: 0
                            checkAndLoginToElerts(it)
                            signInSuccessLiveData.value = result.user
                        }
                    }
                }
            }, {
                loadingLiveData.value = false
                errorLiveData.value = BMError.fromThrowable(it)
            })
    }
}
