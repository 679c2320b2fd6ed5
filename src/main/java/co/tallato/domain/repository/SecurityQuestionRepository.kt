package co.tallato.domain.repository

import co.tallato.domain.model.common.Response
import co.tallato.domain.model.security_questions.SecurityQuestionsResponse

interface SecurityQuestionRepository : Repository {
    suspend fun getUserSecurityQuestions(): Response<SecurityQuestionsResponse>
}
