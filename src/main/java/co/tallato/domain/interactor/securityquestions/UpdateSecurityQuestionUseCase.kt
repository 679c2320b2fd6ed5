/*
 * Sends the user's picked questions and answers to the security question repository and returns
 * its typed Response. Only the repository call lives here; the error handler is passed up to
 * UseCaseV2.
 */
package co.tallato.domain.interactor.securityquestions

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.common.BmErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.security_questions.SecurityQuestionsResponse
import co.tallato.domain.repository.SecurityQuestionRepository
import co.tallato.sdk.model.securityquestions.UpdateSecurityQuestion
import javax.inject.Inject

/** Saves the signed-in user's chosen questions with their answers. */
class UpdateSecurityQuestionUseCase @Inject constructor(
    private val securityQuestionRepository: SecurityQuestionRepository,
    bmErrorHandler: BmErrorHandler
) : UseCaseV2<UpdateSecurityQuestion, SecurityQuestionsResponse>(bmErrorHandler) {

    /**
     * The request goes out as given and the Response comes back unchanged, with no check of its
     * errors here.
     */
    override suspend fun execute(requestValues: UpdateSecurityQuestion): Response<SecurityQuestionsResponse> =
        securityQuestionRepository.updateSecurityQuestions(requestValues)
}
