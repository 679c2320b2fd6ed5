/*
 * Forwards the three security question calls to the remote store unchanged. The user's own
 * questions, the full list and an update all return the same SecurityQuestionsResponse type.
 */
package co.tallato.data.securityquestions

import co.tallato.data.securityquestions.remote.SecurityQuestionRemoteEntityStore
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.security_questions.SecurityQuestionsResponse
import co.tallato.domain.repository.SecurityQuestionRepository
import co.tallato.sdk.model.securityquestions.UpdateSecurityQuestion

/**
 * Security questions always come from the server.
 */
class SecurityQuestionRepositoryImpl(private val remoteStore: SecurityQuestionRemoteEntityStore) : SecurityQuestionRepository {
    override suspend fun getUserSecurityQuestions(): Response<SecurityQuestionsResponse> = remoteStore.getUserSecurityQuestions()

    override suspend fun getAllSecurityQuestions(): Response<SecurityQuestionsResponse> = remoteStore.getAllSecurityQuestions()

    /**
     * Sends the update as given. The answer comes back in the same response type as the two reads.
     */
    override suspend fun updateSecurityQuestions(update: UpdateSecurityQuestion): Response<SecurityQuestionsResponse> =
        remoteStore.updateSecurityQuestions(update)
}
