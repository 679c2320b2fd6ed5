/*
 * Runs the sign-up screen: it loads the form fields from config, keeps the email, username and
 * password in a sorted map as fields change, registers the user, and then signs them straight in
 * with those stored values. signUp adds security questions, device locale, optional hCaptcha
 * details and device metadata to the caller's params before calling the register use case. On
 * success, or on error code 102, it calls loginUser, which gets an OAuth token and completes the
 * SDK login. Results reach the UI through LiveData: userData, isEmailVerificationSent or
 * errorLiveData. Sign-in credentials come only from updateLoginModel calls made before signUp.
 */
package co.tallato.authentication.sign_up

import android.app.Application
import android.os.Build
import android.util.Pair
import androidx.lifecycle.MutableLiveData
import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.authentication.BaseAuthenticationViewModel
import co.tallato.captcha.HCaptchaHelper
import co.tallato.domain.interactor.authentication.GetOAuthTokenUseCase
import co.tallato.domain.interactor.authentication.RegisterNewUserUseCase
import co.tallato.domain.interactor.authentication.ResendVerificationEmailUseCase
import co.tallato.domain.interactor.authentication.UpdateElertsTokenUseCase
import co.tallato.domain.model.authentication.CaptchaDetails
import co.tallato.domain.model.authentication.Formly
import co.tallato.domain.model.authentication.SignInRequestValue
import co.tallato.domain.model.authentication.SignUpRequestValue
import co.tallato.domain.model.common.BMError
import co.tallato.domain.model.common.Result
import co.tallato.helpers.ConfHelper
import co.tallato.sdk.TallatoSDK.SDKUtility
import co.tallato.sdk.TallatoSDK.doLogin
import co.tallato.sdk.data.identifiers.IdentifiersRepository
import co.tallato.sdk.data.userAccount.UserAccountRepository
import co.tallato.sdk.model.common.User
import co.tallato.sdk.model.securityquestions.SecurityQuestionInfo
import co.tallato.widgets.util.getDeviceLocale
import com.google.gson.Gson
import com.hcaptcha.sdk.HCaptchaTokenResponse
import kotlinx.coroutines.launch
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.GregorianCalendar
import java.util.TreeMap

class SignUpViewModel(
    private val resendVerificationEmailUseCase: ResendVerificationEmailUseCase,
    private val registerNewUserUseCase: RegisterNewUserUseCase,
    private val getOAuthTokenUseCase: GetOAuthTokenUseCase,
    private val confHelper: ConfHelper,
    private val userAccountRepository: UserAccountRepository,
    private val gson: Gson,
    private val identifiersRepository: IdentifiersRepository,
    updateElertsTokenUseCase: UpdateElertsTokenUseCase
) : BaseAuthenticationViewModel(confHelper, updateElertsTokenUseCase, gson) {

    /**
     * Sorted map holding only the email, username and password entries that updateLoginModel
     * stores, plus the skip flag that loginUser adds; it is sent whole as the sign-in request.
     */
    private val loginCredentials = TreeMap<String, String>()
    private var captchaResponse: HCaptchaTokenResponse? = null
    /**
     * When non-null, it is sent with the sign-up params; an empty list also marks the SDK's
     * security-question flag after a token is obtained.
     */
    var securityQuestions: List<SecurityQuestionInfo>? = null
    val formData by lazy { MutableLiveData<List<Formly>>() }
    /**
     * Starts false and becomes true only when the organization requires verification and the
     * signed-in user's email is unverified.
     */
    val isEmailVerificationSent: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = false }
    val userData: MutableLiveData<User> by lazy { MutableLiveData<User>() }
    /**
     * Null until resendVerificationEmail finishes, then true or false; errors 122 and 102 go to
     * errorLiveData and leave it unchanged.
     */
    val isEmailVerificationSuccessful: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>().apply { value = null }

    /**
     * Gets an OAuth token from the stored credentials, then passes it to the SDK's doLogin stream
     * and routes the resulting user or error into LiveData.
     */
    private fun loginUser() {
        // The flag stays in the map after this call, so any later sign-in from this view model
        // sends it too.
        loginCredentials["skip_captcha_validation"] = "true"
        captchaResponse?.markUsed()

        uiScope.launch {
            when (val result = getOAuthTokenUseCase.invoke(SignInRequestValue(loginCredentials))) {
                is Result.Failure -> errorLiveData.value = result.bmError.first()
                is Result.Success -> {
                    // Only an empty list sets the flag; a null list leaves it untouched.
                    if (securityQuestions?.isEmpty() == true)
                        SDKUtility.setIsUserUpdatedSecurityQuestions(true)

                    // If the success result has no token, nothing is posted and the UI gets no
                    // update.
                    result.data?.oauthToken?.run {
                        doLogin(this)
                            .map { it.data }
                            ?.subscribe({
                                // LiveData is set inside uiScope rather than directly in the Rx
                                // callback.
                                uiScope.launch {
                                    val signInResponse = it
                                    it?.user?.also { user ->
                                        checkAndLoginToElerts(user)

                                        // If requiresEmailVerification is true and isEmailVerified
                                        // is false, isEmailVerificationSent is set; if it is null,
                                        // or isEmailVerified is true or null, the user goes to
                                        // userData.
                                        signInResponse?.organizationDetails?.requiresEmailVerification?.run {
                                            if (signInResponse.organizationDetails?.requiresEmailVerification == true && user.isEmailVerified == false) {
                                                isEmailVerificationSent.value = true
                                            } else {
                                                userData.value = user
                                            }
                                        } ?: kotlin.run {
                                            userData.value = user
                                        }
                                    }
                                }
                            }, {
                                errorLiveData.value = BMError.fromThrowable(it)
                            })
                    }
                }
                else -> {}
            }
        }
    }


    /**
     * Adds device and app entries to the given map in place and returns that same map.
     */
    private fun prepareQueryMap(queryMap: MutableMap<String, Any>) = queryMap.run {
        val deviceName = try {
            // URL-encodes the model name, so "Pixel 7" becomes "Pixel+7"; if encoding fails, both
            // device_model and device_nickname are left out.
            URLEncoder.encode(Build.MODEL, "UTF-8")
        } catch (uee: UnsupportedEncodingException) {
            uee.printStackTrace()
            null
        }
        put("device_os_version", Build.VERSION.RELEASE)
        put("device_os", "android")
        put("osi", SDKUtility.getDeviceOsi())
        if (deviceName != null) {
            put("device_model", deviceName)
        }
        if (deviceName != null) {
            put("device_nickname", deviceName)
        }
        // The aii entry is added only when the repository has a value for it.
        identifiersRepository.getAttribute("aii")?.run {
            put("aii", this)
        }
        put("app_version", SDKUtility.getAppVersion())
        this
    }

    fun getFormattedLoginCredential(): String {
        val email = loginCredentials["email"]
        val password = loginCredentials["password"]
        return "$email-$password"
    }

    fun logAccessTime() {
        userAccountRepository.insertOrUpdateLastAccessTime(GregorianCalendar())
    }

    fun resendVerificationEmail() {
        uiScope.launch {
            when (val result = resendVerificationEmailUseCase.invoke(Unit)) {
                is Result.Failure -> {
                    // A first error with no code is treated like any code other than 122 or 102.
                    result.bmError.first().code?.let {
                        // Errors 122 and 102 are passed on to the error observer
                        if (it == 122 || it == 102) {
                            errorLiveData.value = result.bmError.first()
                        } else {
                            isEmailVerificationSuccessful.value = false
                        }
                    } ?: run {
                        isEmailVerificationSuccessful.value = false
                    }
                }

                is Result.Success -> {
                    isEmailVerificationSuccessful.value = true
                }
                else -> {}
            }
        }

    }

    fun signUp(
        params: MutableMap<String, Any>,
        captchaTokenResponse: HCaptchaTokenResponse?,
        analyticsPlatformAdapter: AnalyticsPlatformAdapter
    ) {
        // Writes straight into the caller's params map, so the caller can see the added entries.
        uiScope.launch {
            securityQuestions?.run {
                params["security_questions"] = this
            }
            params["locale"] = getApplication<Application>().getDeviceLocale()

            captchaTokenResponse?.let {
                val hCaptchaResult = it.tokenResult
                val siteKey = confHelper.getHCaptchaSiteKey()
                // A missing site key is passed as an empty string.
                val captchaParams = HCaptchaHelper.getCaptchaParams(hCaptchaResult, siteKey ?: "")

                val captchaDetails = CaptchaDetails("HCAPTCHA", captchaParams)
                params["captcha_details"] = captchaDetails
            }

            val map = prepareQueryMap(params)
            when (val result = registerNewUserUseCase.invoke(SignUpRequestValue(map))) {
                is Result.Failure -> {
                    // Error 102 still continues with signing in
                    if (result.bmError.first().code == 102) {
                        loginUser()
                    } else {
                        // For errors other than 102, any Facebook SDK session is logged out and
                        // userData is cleared before the error is shown.
                        com.facebook.login.LoginManager.getInstance().logOut()
                        userData.value = null
                        errorLiveData.value = result.bmError.first()
                    }

                    // The captcha token is marked used on both outcomes, and analytics gets the
                    // first error's string form.
                    captchaTokenResponse?.run {
                        this.markUsed()
                        analyticsPlatformAdapter.captchaVerification("signup", "", "failure", result.bmError.first().toString())
                    }

                }

                is Result.Success -> {
                    captchaTokenResponse?.run {
                        this.markUsed()
                        analyticsPlatformAdapter.captchaVerification("signup", "", "success", "")
                    }
                    loginUser()
                }
                else -> {}
            }
        }
    }

    /**
     * Only the email, username and password fields are stored; a later value for the same key
     * replaces the earlier one, and other fields are ignored.
     */
    fun updateLoginModel(values: Pair<Formly, String>) {
        when (values.first.key) {
            "email", "username", "password" -> {
                loginCredentials[values.first.key] = values.second
            }
        }
    }

    fun loadFormData() {
        // Publishes the sign-up field list supplied by ConfHelper to formData.
        formData.value = confHelper.getSupportedFormlySignUpList()
    }
}
