/*
 * Serves security questions from the coroutine account API held by AccountRestApiStore. The
 * constructor takes both the account APIs and the Overture APIs only to pass them to that base
 * class. All three calls use coroutineAccountApi and add no osi or other fields.
 */
package co.tallato.data.securityquestions.remote

import android.app.Application
import co.tallato.data.net.AccountRestApi
import co.tallato.data.net.CoroutineAccountApi
import co.tallato.data.net.CoroutineOvertureApi
import co.tallato.data.net.OvertureRestApi
import co.tallato.data.net.store.AccountRestApiStore
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.security_questions.SecurityQuestionsResponse
import co.tallato.sdk.model.securityquestions.UpdateSecurityQuestion

/**
 * Passes all five arguments to AccountRestApiStore in the same order and uses none of them
 * directly.
 */
class SecurityQuestionRemoteEntityStoreImpl(application: Application, accountRestApi: AccountRestApi,
                                            overtureRestApi: OvertureRestApi, coroutineAccountApi: CoroutineAccountApi,
                                            coroutineOvertureApi: CoroutineOvertureApi) :
    AccountRestApiStore(application, accountRestApi, overtureRestApi, coroutineAccountApi, coroutineOvertureApi),
    SecurityQuestionRemoteEntityStore {

    override suspend fun getUserSecurityQuestions(): Response<SecurityQuestionsResponse> =
        coroutineAccountApi.getUserSecurityQuestions()

    override suspend fun getAllSecurityQuestions(): Response<SecurityQuestionsResponse> =
        coroutineAccountApi.getAllSecurityQuestions()

    /**
     * Sends the update object to the server unchanged.
     */
    override suspend fun updateSecurityQuestions(update: UpdateSecurityQuestion): Response<SecurityQuestionsResponse> =
        coroutineAccountApi.updateSecurityQuestions(update)
}
