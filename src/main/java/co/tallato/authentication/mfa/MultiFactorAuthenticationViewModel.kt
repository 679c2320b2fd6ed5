package co.tallato.authentication.mfa

import androidx.lifecycle.MutableLiveData
import co.tallato.authentication.mfa.MultiFactorAuthenticationActivity.MFAStages
import co.tallato.base.BaseViewModel
import co.tallato.base.Event
import co.tallato.domain.interactor.authentication.mfa.MFAGetConfigUseCase
import co.tallato.domain.interactor.authentication.mfa.MFAResendCodeUseCase
import co.tallato.domain.interactor.authentication.mfa.MFASetupUseCase
import co.tallato.domain.interactor.authentication.mfa.MFASignInUseCase
import co.tallato.domain.interactor.authentication.mfa.MFAValidatePINUseCase
import co.tallato.domain.model.authentication.mfa.MFAConfigResponse
import co.tallato.domain.model.authentication.mfa.MFASetupRequest
import co.tallato.domain.model.authentication.mfa.MFAValidateRequest
import co.tallato.domain.model.common.BMError
import co.tallato.domain.model.common.Result
import co.tallato.sdk.TallatoSDK
import co.tallato.sdk.UserInfoDatabaseManager
import co.tallato.sdk.model.common.User
import kotlinx.coroutines.launch
import org.octa.tallato.R

/**
 * The state of the two-factor screens, shared by MultiFactorAuthenticationActivity and its
 * fragments: the stage shown, the code sent by SMS and its check, and the result the activity
 * hands back when it closes.
 */
class MultiFactorAuthenticationViewModel(
    private val mfaGetConfigUseCase: MFAGetConfigUseCase,
    private val mfaSetupUseCase: MFASetupUseCase,
    private val mfaValidatePINUseCase: MFAValidatePINUseCase,
    private val mfaSignInUseCase: MFASignInUseCase,
    private val mfaResendCodeUseCase: MFAResendCodeUseCase
) : BaseViewModel() {

    /** WAITING while a code is being sent or checked. */
    enum class DisplayState { GETTING_CONFIG, CONTENT, WAITING }

    var verificationKey = ""
    var mobileNumber = ""
    var userUuid = ""
    var launchPurpose: MFAStages? = null

    /** 1 once the stage the screen was opened for has succeeded, else 0. */
    var exitState = 0
        private set

    /** The session token a sign-in's verification gives. */
    var authToken: String? = null
        private set

    /** The signed-in user; null during a sign-in's verification, which comes before the session. */
    val user: User? = TallatoSDK.SDKUtility.getUserInfo()

    var mfaEnrollmentStatus: Int? = user?.mfaEnrollmentStatus
        private set

    lateinit var mfaConfig: MFAConfigResponse
        private set

    val navigationState = MutableLiveData<MFAStages?>()
    val displayState = MutableLiveData<DisplayState>()
    val getConfigStatus = MutableLiveData<MFAConfigResponse?>()
    val errorData = MutableLiveData<Event<BMError>>()

    /** Emits each time a code was sent. */
    val codeSent = MutableLiveData<Event<Unit>>()

    /** The message of a failed send or check of a code. */
    val codeError = MutableLiveData<Event<String>>()

    /**
     * Loads the user's two-factor settings. Without a session (a sign-in's verification) there are
     * none to read, and the screen goes on at once.
     */
    fun getMFAConfig() = uiScope.launch {
        if (!TallatoSDK.isLoggedIn()) {
            getConfigStatus.value = null
            return@launch
        }
        displayState.value = DisplayState.GETTING_CONFIG
        when (val result = mfaGetConfigUseCase(Unit)) {
            is Result.Success -> {
                result.data?.let { mfaConfig = it }
                displayState.value = DisplayState.CONTENT
                getConfigStatus.value = result.data
            }
            is Result.Failure -> {
                displayState.value = DisplayState.CONTENT
                errorData.value = Event(result.bmError.first())
            }
            is Result.Loading -> Unit
        }
    }

    /**
     * Sends a code by SMS to [mobile] to set up two-factor sign-in (or, when enrolled, to turn it
     * off).
     */
    fun setUp(mobile: String) = uiScope.launch {
        displayState.value = DisplayState.WAITING
        when (val result = mfaSetupUseCase(MFASetupRequest(mobile))) {
            is Result.Success -> {
                mobileNumber = mobile
                verificationKey = result.data?.verificationKey ?: ""
                codeSent.value = Event(Unit)
            }
            is Result.Failure -> codeError.value = Event(result.bmError.first().message ?: getString(R.string.something_went_wrong))
            is Result.Loading -> Unit
        }
        displayState.value = DisplayState.CONTENT
    }

    fun resendCode() = uiScope.launch {
        displayState.value = DisplayState.WAITING
        when (val result = mfaResendCodeUseCase(MFAValidateRequest(verificationKey, "", userUuid, false, mobileNumber))) {
            is Result.Success -> codeSent.value = Event(Unit)
            is Result.Failure -> codeError.value = Event(result.bmError.first().message ?: getString(R.string.something_went_wrong))
            is Result.Loading -> Unit
        }
        displayState.value = DisplayState.CONTENT
    }

    /**
     * Checks [code]. A sign-in's verification then has the session token; otherwise two-factor
     * sign-in is turned on, or off when [enable] is false. On success the screen closes.
     */
    fun submitCode(code: String, enable: Boolean) = uiScope.launch {
        displayState.value = DisplayState.WAITING
        val request = MFAValidateRequest(verificationKey, code, userUuid, enable, mobileNumber)
        val verifying = launchPurpose == MFAStages.VERIFICATION
        val result = if (verifying) mfaSignInUseCase(request) else mfaValidatePINUseCase(request)
        displayState.value = DisplayState.CONTENT
        when (result) {
            is Result.Success -> {
                if (verifying) authToken = result.data?.oauthToken else {
                    mfaEnrollmentStatus = if (enable) 1 else 0
                    // The status screen reads the stored user: it carries the new status and mobile.
                    user?.let { UserInfoDatabaseManager.getInstance(context).saveUser(it.copy(mobile = mobileNumber, mfaEnrollmentStatus = mfaEnrollmentStatus), uiScope) }
                }
                exitState = 1
                navigationState.value = MFAStages.CLOSE
            }
            is Result.Failure -> codeError.value = Event(result.bmError.first().message ?: getString(R.string.something_went_wrong))
            is Result.Loading -> Unit
        }
    }
}
