/*
 * Sends the app's authentication and account requests to the remote APIs and returns their raw
 * results. Most methods hand their argument straight to the coroutine account API. Sign-in first
 * stamps device, app and client metadata onto the caller's parameter map, and registration and
 * profile updates turn blank strings into nulls before sending the map as a JSON body. Voucher
 * submission is the only call made through the Rx API, and it goes through the error transformer
 * that the base class supplies.
 */
package co.tallato.data.authentication.remote

import android.app.Application
import android.os.Build
import android.text.TextUtils

import co.tallato.data.net.AccountRestApi
import co.tallato.data.net.CoroutineAccountApi
import co.tallato.data.net.CoroutineOvertureApi
import co.tallato.data.net.OvertureRestApi
import co.tallato.data.net.store.AccountRestApiStore
import co.tallato.domain.interactor.authentication.ChangePinRequest
import co.tallato.domain.interactor.authentication.VelociaLoginRequest
import co.tallato.domain.model.authentication.ChangePinData
import co.tallato.domain.model.authentication.SignInRequestValue
import co.tallato.domain.model.authentication.SignInResponse
import co.tallato.domain.model.authentication.SignUpRequestValue
import co.tallato.domain.model.authentication.UpdateElertsTokenRequestData
import co.tallato.domain.model.authentication.VelociaLoginData
import co.tallato.domain.model.authentication.mfa.MFAConfigResponse
import co.tallato.domain.model.authentication.mfa.MFASetupRequest
import co.tallato.domain.model.authentication.mfa.MFASetupResponse
import co.tallato.domain.model.authentication.mfa.MFAValidateRequest
import co.tallato.domain.model.authentication.mfa.MFAValidateResponse
import co.tallato.domain.model.common.ApiResponse
import co.tallato.domain.model.common.BMResponse
import co.tallato.domain.model.common.Data
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.common.api_response_data.UserProfileData
import co.tallato.sdk.Api.ApiUtility
import co.tallato.sdk.TallatoSDK
import co.tallato.sdk.data.identifiers.IdentifiersRepository
import co.tallato.sdk.remote_config.ConfigPair

import com.google.gson.Gson

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Calendar
import java.util.HashMap

import kotlinx.coroutines.Deferred

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import rx.Observable

/**
 * The API clients are passed up to AccountRestApiStore, and the methods reach them through the
 * members named coroutineAccountApi and overtureRestApi rather than through these constructor
 * parameters; identifiersRepository is kept here only for prepareQueryMap.
 */
class AuthenticationRemoteEntityStoreImpl(
        accountRestApi: AccountRestApi,
        overtureRestApi: OvertureRestApi,
        private val application: Application,
        coroutineAccountApi: CoroutineAccountApi,
        coroutineOvertureApi: CoroutineOvertureApi,
        private val identifiersRepository: IdentifiersRepository)
    : AccountRestApiStore(application,
        accountRestApi,
        overtureRestApi,
        coroutineAccountApi,
        coroutineOvertureApi), AuthenticationRemoteEntityStore {


    /**
     * A new Gson with default settings is used, and by default it leaves out map entries whose
     * value is null, so a key set to null by the blank-string loops does not appear in the JSON at
     * all.
     */
    private fun createJsonRequestBody(params: Map<String, Any?>): RequestBody {
        val gson = Gson()
        val json = gson.toJson(params)
        return json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
    }

    private fun prepareQueryMap(queryMap: MutableMap<String, Any?>): MutableMap<String, Any?>
    {
        // The model name is URL-encoded before being stored, so a model such as "Pixel 7" becomes
        // "Pixel+7"; if encoding fails, an empty string is stored instead.
        val deviceModel: String = try {
            URLEncoder.encode(Build.MODEL, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            ""
        }
        val deviceOsVersion = android.os.Build.VERSION.RELEASE
        queryMap["device_os_version"] = deviceOsVersion
        queryMap["device_os"] = "android"
        queryMap["osi"] = TallatoSDK.SDKUtility.getDeviceOsi()
        queryMap["device_model"] = deviceModel
        // The nickname is the same encoded model string, not a value chosen by the user.
        queryMap["device_nickname"] = deviceModel
        // The aii key is written only when the repository has the attribute; otherwise any aii
        // value already in the map stays untouched.
        val aii = identifiersRepository.getAttribute("aii")
        if (aii != null) {
            queryMap["aii"] = aii
        }
        val appVersion = TallatoSDK.SDKUtility.getAppVersion()
        queryMap["app_version"] = appVersion
        val clientId = TallatoSDK.SDKUtility.getClientId()
        queryMap["client_id"] = clientId
        // device_time is added only when the conversion returns a value, so the request can lack
        // this key.
        val deviceTime = ApiUtility.getSFromCalendar(Calendar.getInstance())
        if (deviceTime != null) {
            queryMap["device_time"] = deviceTime
        }
        // The same map instance is returned after being filled in place, so callers may ignore the
        // return value.
        return queryMap
    }

    override fun changePassword(params: Map<String, String>): Deferred<BMResponse> {
        return coroutineAccountApi.changePasswordAsync(params)
    }
    override suspend fun changePin(changePinRequest: ChangePinRequest): Response<ChangePinData>{
        return coroutineAccountApi.changePin(changePinRequest)
    }
    /**
     * The card UUID is wrapped in a single-entry map under the key credit_card_uuid before the
     * call.
     */
    override fun deleteAccountAsync(cardUuid: String): Deferred<BMResponse> {
        val map = HashMap<String, String>()
        map["credit_card_uuid"] = cardUuid
        return coroutineAccountApi.deleteAccountAsync(map)
    }

    override suspend fun getMFAConfig(): Response<MFAConfigResponse>{
       return coroutineAccountApi.getMFAConfig()
    }

    override suspend fun getOauthToken(signInRequestValue: SignInRequestValue): Response<SignInResponse> {
        // The result is discarded on purpose: prepareQueryMap writes into
        // signInRequestValue.params itself, so this step must run before the token call or the
        // login request goes out without the device metadata.
        this.prepareQueryMap(signInRequestValue.params)
        return coroutineAccountApi.getLoginOAuthToken(signInRequestValue.params)
    }

    override fun getUserAsync(): Deferred<ApiResponse<UserProfileData>> {
        return coroutineAccountApi.getUserAsync()
    }

    override suspend fun loginToVelocia(velociaLoginRequest: VelociaLoginRequest): Response<VelociaLoginData>{
        return coroutineAccountApi.loginToVelocia(velociaLoginRequest)
    }

    /**
     * Blank strings are replaced in the caller's own map while iterating, using entry.setValue,
     * which is allowed during iteration. For example, {"phone": ""} becomes {"phone": null}, and
     * with default Gson that key is then dropped from the body. Values that are not strings are
     * left as they are.
     */
    override suspend fun registerNewUser(signUpRequestValue: SignUpRequestValue): Response<Any> {
        // Empty strings are sent as null
        for (entry in signUpRequestValue.params.entries) {
            val value = entry.value
            if (value is String && TextUtils.isEmpty(value)) {
                entry.setValue(null)
            }
        }
        return coroutineAccountApi.register(createJsonRequestBody(signUpRequestValue.params))
    }

    override suspend fun resendVerificationCode(mfaVerRequest: MFAValidateRequest): Response<Any> {
        return coroutineAccountApi.resendVerificationCode(mfaVerRequest)
    }

    override suspend fun resendVerificationEmail(): Response<Any> {
        return coroutineAccountApi.resendVerificationEmail()
    }

    override suspend fun resetPassword(params: Map<String, String>): Response<Any> {
        return coroutineAccountApi.resetPassword(params)
    }

    override suspend fun setup2FA(mfaSetupRequest: MFASetupRequest): Response<MFASetupResponse> {
        return coroutineAccountApi.setup2FA(mfaSetupRequest)
    }

    override suspend fun signIn2FA(mfaValidateRequest: MFAValidateRequest): Response<MFAValidateResponse>{
        return coroutineAccountApi.signIn2FA(mfaValidateRequest)
    }

    /**
     * Unlike the coroutine methods, failures here surface through the Rx stream after
     * errorHandlingTransformer has been applied.
     */
    override fun submitVoucherCode(params: Map<String, String>): Observable<BMResponse> {
        return overtureRestApi.postVoucherCode(params).compose(errorHandlingTransformer)

    }

    override suspend fun update2FAConfig(configPair: ConfigPair): Response<Any>{
        return coroutineAccountApi.update2FAConfig(configPair)
    }

    override suspend fun updateElertsToken(updateElertsTokenRequestData: UpdateElertsTokenRequestData):
            Response<Data> {
        return coroutineAccountApi.updateElertsToken(updateElertsTokenRequestData)
    }

    /**
     * The same blank-to-null rule as registerNewUser is applied, and it also changes the caller's
     * map, so the caller sees nulls afterwards.
     */
    override fun updateUserAsync(params: MutableMap<String, Any?>): Deferred<BMResponse> {

        // Empty strings are sent as null
        for (entry in params.entries) {
            if (entry.value is String) {
                val value = entry.value as String
                if (TextUtils.isEmpty(value)) {
                    entry.setValue(null)
                }
            }
        }
        return coroutineAccountApi.updateUserAsync(createJsonRequestBody(params))
    }

    override suspend fun validatePIN(mfaValidateRequest: MFAValidateRequest): Response<MFAValidateResponse> {
        return coroutineAccountApi.validatePIN(mfaValidateRequest)
    }
}
