/*
 * Asks the authentication repository to resend a verification code for the given validate request
 * and returns its response unchanged.
 */
package co.tallato.domain.interactor.authentication.mfa

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.authentication.mfa.MFAValidateRequest
import co.tallato.domain.model.common.BmErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.repository.AuthenticationRepository

class MFAResendCodeUseCase(val authenticationRepository: AuthenticationRepository,bmErrorHandler:BmErrorHandler):
    UseCaseV2<MFAValidateRequest,Any>(bmErrorHandler) {
    /**
     * The result body is typed Any, so callers get no typed payload, only success or errors.
     */
    override suspend fun execute(requestValues: MFAValidateRequest): Response<Any>? {
        return authenticationRepository.resendVerificationCode(requestValues)
    }
}
