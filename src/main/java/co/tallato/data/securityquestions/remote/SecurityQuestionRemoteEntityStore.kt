/*
 * Declares the suspending server calls for security questions. All three return a Response of
 * SecurityQuestionsResponse, so callers handle the reads and the update alike.
 */
package co.tallato.data.securityquestions.remote

import co.tallato.data.data_store.remote.RemoteEntityStore
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.security_questions.SecurityQuestionsResponse
import co.tallato.sdk.model.securityquestions.UpdateSecurityQuestion

interface SecurityQuestionRemoteEntityStore : RemoteEntityStore {
    suspend fun getUserSecurityQuestions(): Response<SecurityQuestionsResponse>
    suspend fun getAllSecurityQuestions(): Response<SecurityQuestionsResponse>
    suspend fun updateSecurityQuestions(update: UpdateSecurityQuestion): Response<SecurityQuestionsResponse>
}
