/*
 * Implements the account repository by handing each call straight to the remote store: arguments
 * go through unchanged and the store's result comes back as it is, with no local store, caching or
 * network check in between. Three call styles pass through: suspend functions returning Response,
 * Deferred results the caller awaits, and an rx Observable the caller subscribes to. Nothing is
 * caught here, so a failure in the remote store reaches the caller.
 */
package co.tallato.data.authentication

import co.tallato.domain.interactor.authentication.ChangePinRequest
import co.tallato.domain.interactor.authentication.VelociaLoginRequest
import co.tallato.data.authentication.remote.AuthenticationRemoteEntityStore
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
import co.tallato.domain.repository.AuthenticationRepository
import co.tallato.sdk.remote_config.ConfigPair
import kotlinx.coroutines.Deferred
import rx.Observable

/**
 * Account calls always go to the server.
 */
class AuthenticationRepositoryImpl(private val remoteStore: AuthenticationRemoteEntityStore) : AuthenticationRepository {
    /**
     * The Deferred is returned without being awaited; the caller gets the BMResponse, or the
     * failure, when it awaits it.
     */
    override fun changePassword(params: Map<String, String>): Deferred<BMResponse> = remoteStore.changePassword(params)
    override suspend fun changePin(changePinRequest: ChangePinRequest): Response<ChangePinData> = remoteStore.changePin(changePinRequest)
    override fun deleteAccountAsync(cardUuid: String): Deferred<BMResponse> = remoteStore.deleteAccountAsync(cardUuid)
    override suspend fun getMFAConfig(): Response<MFAConfigResponse> = remoteStore.getMFAConfig()
    /**
     * Sign-in with the caller's request value; the suspend call returns only once the remote store
     * answers.
     */
    override suspend fun getOauthToken(signInRequestValue: SignInRequestValue): Response<SignInResponse> = remoteStore.getOauthToken(signInRequestValue)
    override fun getUserAsync(): Deferred<ApiResponse<UserProfileData>> = remoteStore.getUserAsync()
    override suspend fun loginToVelocia(velociaLoginRequest: VelociaLoginRequest): Response<VelociaLoginData> = remoteStore.loginToVelocia(velociaLoginRequest)
    override suspend fun registerNewUser(signUpRequestValue: SignUpRequestValue): Response<Any> = remoteStore.registerNewUser(signUpRequestValue)
    override suspend fun resendVerificationCode(mfaVerRequest: MFAValidateRequest): Response<Any> = remoteStore.resendVerificationCode(mfaVerRequest)
    /**
     * Answers the interface's resentVerificationEmail with the remote store's
     * resendVerificationEmail.
     */
    override suspend fun resentVerificationEmail(): Response<Any> = remoteStore.resendVerificationEmail()
    override suspend fun resetPassword(params: Map<String, String>): Response<Any> = remoteStore.resetPassword(params)
    /**
     * setup2FA, signIn2FA and validatePIN pass the mfa request types in and return the remote
     * store's mfa responses unchanged.
     */
    override suspend fun setup2FA(mfaSetupRequest: MFASetupRequest): Response<MFASetupResponse> = remoteStore.setup2FA(mfaSetupRequest)
    override suspend fun signIn2FA(mfaValidateRequest: MFAValidateRequest): Response<MFAValidateResponse> = remoteStore.signIn2FA(mfaValidateRequest)
    /**
     * The only rx call here: the Observable is returned without being subscribed, so the caller
     * subscribes to get the BMResponse.
     */
    override fun submitVoucherCode(params: Map<String, String>): Observable<BMResponse> = remoteStore.submitVoucherCode(params)
    /**
     * The 2FA settings go as one ConfigPair, and the answer body is untyped (Any).
     */
    override suspend fun update2FAConfig(configPair: ConfigPair): Response<Any> = remoteStore.update2FAConfig(configPair)
    override suspend fun updateElertsToken(updateElertsTokenRequestData: UpdateElertsTokenRequestData): Response<Data> = remoteStore.updateElertsToken(updateElertsTokenRequestData)
    /**
     * The caller's map instance itself is passed on, not a copy, and its values may be null.
     */
    override fun updateUserAsync(params: MutableMap<String, Any?>): Deferred<BMResponse> = remoteStore.updateUserAsync(params)
    override suspend fun validatePIN(mfaValidateRequest: MFAValidateRequest): Response<MFAValidateResponse> = remoteStore.validatePIN(mfaValidateRequest)
}
