/*
 * Declares the account server's endpoints for Retrofit. Paths are relative to the Retrofit
 * instance's base URL, and @Body values are written by its converter, except RequestBody, which is
 * sent as it is. Most calls suspend and return a Response. The four Deferred calls need a call
 * adapter that produces Deferred, and the caller must await them.
 */
package co.tallato.data.net

import co.tallato.domain.interactor.authentication.ChangePinRequest
import co.tallato.domain.interactor.authentication.VelociaLoginRequest
import co.tallato.domain.model.authentication.ChangePinData
import co.tallato.domain.model.authentication.SignInResponse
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
import co.tallato.domain.model.delete_account.OrganizationListResponse
import co.tallato.domain.model.security_questions.SecurityQuestionsResponse
import co.tallato.sdk.model.securityquestions.UpdateSecurityQuestion
import co.tallato.sdk.remote_config.ConfigPair
import kotlinx.coroutines.Deferred
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT

/**
 * The account server's calls made from coroutines.
 */
interface CoroutineAccountApi {

    /**
     * Returns at once; the password change is only known to have succeeded once the Deferred is
     * awaited.
     */
    @POST("v1/users/me/password")
    fun changePasswordAsync(@Body params: Map<String, String>): Deferred<BMResponse>

    @POST("v1/users/me/pin")
    suspend fun changePin(@Body changePinRequest: ChangePinRequest): Response<ChangePinData>

    /**
     * This call and deleteAccountAsync use the same path; this one sends no body, and the other
     * sends a string map.
     */
    @POST("v1/users/me/delete")
    suspend fun deleteAccount(): Response<Any?>

    @POST("v1/users/me/delete")
    fun deleteAccountAsync(@Body params: HashMap<String, String>): Deferred<BMResponse>

    @GET("v1/users/me/mfa")
    suspend fun getMFAConfig(): Response<MFAConfigResponse>

    /**
     * Posting here gets a token, and AccountRestApi.logout sends DELETE to the same path. The map
     * allows null values, so what reaches the server depends on the converter.
     */
    @POST("v1/oauth/token")
    suspend fun getLoginOAuthToken(@Body params: MutableMap<String, Any?>): Response<SignInResponse>

    @GET("v1/users/me/organizations")
    suspend fun getOrganizationList(): Response<OrganizationListResponse>

    /**
     * This is the same GET as AccountRestApi.getUser, but as a Deferred for coroutine callers.
     */
    @GET("v1/users/me")
    fun getUserAsync(): Deferred<ApiResponse<UserProfileData>>

    @POST("v1/rewards/velocia/login")
    suspend fun loginToVelocia(@Body velociaLoginRequest: VelociaLoginRequest): Response<VelociaLoginData>

    /**
     * Takes a ready-made RequestBody, so the caller sets the content type and encoding.
     */
    @POST("v1/users")
    suspend fun register(@Body body: RequestBody): Response<Any>

    /**
     * The same MFAValidateRequest body also goes to signIn2FA and validatePIN; only the endpoint
     * differs.
     */
    @POST("v1/mfa/code/resend")
    suspend fun resendVerificationCode(@Body mfaValidateRequest: MFAValidateRequest): Response<Any>

    @POST("v1/users/me/verification_email")
    suspend fun resendVerificationEmail(): Response<Any>

    @POST("v1/users/password_reset")
    suspend fun resetPassword(@Body params: Map<String, String>): Response<Any>

    @POST("v1/users/me/mfa/setup")
    suspend fun setup2FA(@Body mfaSetupRequest: MFASetupRequest): Response<MFASetupResponse>

    @POST("v1/mfa/sign_in")
    suspend fun signIn2FA(@Body mfaValidateRequest: MFAValidateRequest): Response<MFAValidateResponse>

    /**
     * Sends the ConfigPair as the new two-factor setting with PUT.
     */
    @PUT("v1/users/me/mfa")
    suspend fun update2FAConfig(@Body configPair: ConfigPair): Response<Any>

    @PUT("v1/users/me/elerts_token")
    suspend fun updateElertsToken(@Body updateElertsTokenRequestData: UpdateElertsTokenRequestData): Response<Data>

    /**
     * Like register, the caller builds the body; the result is a Deferred to await.
     */
    @PUT("v1/users/me")
    fun updateUserAsync(@Body body: RequestBody): Deferred<BMResponse>

    @POST("v1/mfa/pin/validate")
    suspend fun validatePIN(@Body mfaValidateRequest: MFAValidateRequest): Response<MFAValidateResponse>

    /**
     * This call reads the user's own questions; getAllSecurityQuestions lists every question the
     * user can choose from.
     */
    @GET("v1/users/me/security_questions")
    suspend fun getUserSecurityQuestions(): Response<SecurityQuestionsResponse>

    @GET("v1/security_questions")
    suspend fun getAllSecurityQuestions(): Response<SecurityQuestionsResponse>

    /**
     * Answers with the questions response, in the same model as both reads.
     */
    @PUT("v1/users/me/security_questions")
    suspend fun updateSecurityQuestions(@Body update: UpdateSecurityQuestion): Response<SecurityQuestionsResponse>
}
