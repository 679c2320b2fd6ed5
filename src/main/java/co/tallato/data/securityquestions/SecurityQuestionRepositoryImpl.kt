package co.tallato.data.securityquestions

import co.tallato.data.securityquestions.remote.SecurityQuestionRemoteEntityStore
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.security_questions.SecurityQuestionsResponse
import co.tallato.domain.repository.SecurityQuestionRepository

/**
 * Security questions always come from the server.
 */
class SecurityQuestionRepositoryImpl(private val remoteStore: SecurityQuestionRemoteEntityStore) : SecurityQuestionRepository {
    override suspend fun getUserSecurityQuestions(): Response<SecurityQuestionsResponse> = remoteStore.getUserSecurityQuestions()
}
