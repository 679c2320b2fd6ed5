/*
 * Validates a PIN by forwarding the validate request to the repository's validatePIN call and
 * returning the typed response unchanged.
 */
package co.tallato.domain.interactor.authentication.mfa

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.authentication.mfa.MFAValidateRequest
import co.tallato.domain.model.authentication.mfa.MFAValidateResponse
import co.tallato.domain.model.common.BmErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.repository.AuthenticationRepository

class MFAValidatePINUseCase(val authenticationRepository: AuthenticationRepository,bmErrorHandler:BmErrorHandler): UseCaseV2<MFAValidateRequest,MFAValidateResponse>(bmErrorHandler) {
    /**
     * This differs from the two-factor sign-in only in the repository call, so both share request
     * and response types, and changing either model affects both flows.
     */
    override suspend fun execute(requestValues: MFAValidateRequest): Response<MFAValidateResponse> {
           return authenticationRepository.validatePIN(requestValues)
    }

}
