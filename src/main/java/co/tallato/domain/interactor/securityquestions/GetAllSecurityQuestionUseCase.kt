package co.tallato.domain.interactor.securityquestions

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.common.BmErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.security_questions.SecurityQuestionsResponse
import co.tallato.domain.repository.SecurityQuestionRepository
import javax.inject.Inject

/** All the security questions a user can choose from, and how many of them a user answers. */
class GetAllSecurityQuestionUseCase @Inject constructor(
    private val securityQuestionRepository: SecurityQuestionRepository,
    bmErrorHandler: BmErrorHandler
) : UseCaseV2<Unit, SecurityQuestionsResponse>(bmErrorHandler) {

    override suspend fun execute(requestValues: Unit): Response<SecurityQuestionsResponse> =
        securityQuestionRepository.getAllSecurityQuestions()
}
