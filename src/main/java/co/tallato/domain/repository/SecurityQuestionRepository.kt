/*
 * Fetches the questions the user has answered and the full list to choose from, and saves an
 * update; all three calls suspend and return SecurityQuestionsResponse.
 */
package co.tallato.domain.repository

import co.tallato.domain.model.common.Response
import co.tallato.domain.model.security_questions.SecurityQuestionsResponse
import co.tallato.sdk.model.securityquestions.UpdateSecurityQuestion

interface SecurityQuestionRepository : Repository {
    suspend fun getUserSecurityQuestions(): Response<SecurityQuestionsResponse>
    suspend fun getAllSecurityQuestions(): Response<SecurityQuestionsResponse>
    suspend fun updateSecurityQuestions(update: UpdateSecurityQuestion): Response<SecurityQuestionsResponse>
}
