/*
 * Declares the server calls for sign-in, registration, two-factor setup and checks, PIN and
 * password changes, the user profile, voucher codes and account deletion. The calls come in three
 * styles: suspend functions that return a Response, functions that return a Deferred the caller
 * must await, and one RxJava Observable. Each caller has to use the mechanism that matches the
 * call. The interface extends RemoteEntityStore, which declares no members of its own.
 */
package co.tallato.data.authentication.remote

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
import co.tallato.sdk.remote_config.ConfigPair
import co.tallato.data.data_store.remote.RemoteEntityStore
import kotlinx.coroutines.Deferred
import rx.Observable

interface AuthenticationRemoteEntityStore : RemoteEntityStore {
    /**
     * Takes its fields as a plain string map and returns at once with a Deferred, so nothing is
     * known of the result until it is awaited.
     */
    fun changePassword(params: Map<String, String>): Deferred<BMResponse>
    suspend fun changePin(changePinRequest: ChangePinRequest): Response<ChangePinData>
    /**
     * Takes only a card UUID; how that becomes a request is left to the implementation.
     */
    fun deleteAccountAsync(cardUuid: String): Deferred<BMResponse>
    suspend fun getMFAConfig(): Response<MFAConfigResponse>
    suspend fun getOauthToken(signInRequestValue: SignInRequestValue): Response<SignInResponse>
    fun getUserAsync(): Deferred<ApiResponse<UserProfileData>>
    suspend fun loginToVelocia(velociaLoginRequest: VelociaLoginRequest): Response<VelociaLoginData>
    suspend fun registerNewUser(signUpRequestValue: SignUpRequestValue): Response<Any>
    suspend fun resendVerificationCode(mfaVerRequest: MFAValidateRequest): Response<Any>
    suspend fun resendVerificationEmail(): Response<Any>
    suspend fun resetPassword(params: Map<String, String>): Response<Any>
    suspend fun setup2FA(mfaSetupRequest: MFASetupRequest): Response<MFASetupResponse>
    suspend fun signIn2FA(mfaValidateRequest: MFAValidateRequest): Response<MFAValidateResponse>
    /**
     * This is the only call here that returns an RxJava Observable, so it needs a subscription
     * rather than a coroutine.
     */
    fun submitVoucherCode(params: Map<String, String>): Observable<BMResponse>
    suspend fun update2FAConfig(configPair: ConfigPair): Response<Any>
    suspend fun updateElertsToken(updateElertsTokenRequestData: UpdateElertsTokenRequestData): Response<Data>
    /**
     * The values may be null and of any type, unlike the string-only maps the other calls take.
     */
    fun updateUserAsync(params: MutableMap<String, Any?>): Deferred<BMResponse>
    suspend fun validatePIN(mfaValidateRequest: MFAValidateRequest): Response<MFAValidateResponse>
}
