/*
 * Completes a two-factor sign-in by forwarding the validate request to the repository's signIn2FA
 * call and returning its typed response as is.
 */
package co.tallato.domain.interactor.authentication.mfa

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.authentication.mfa.MFAValidateRequest
import co.tallato.domain.model.authentication.mfa.MFAValidateResponse
import co.tallato.domain.model.common.BmErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.repository.AuthenticationRepository

class MFASignInUseCase(val authenticationRepository: AuthenticationRepository,bmErrorHandler:BmErrorHandler): UseCaseV2<MFAValidateRequest,MFAValidateResponse>(bmErrorHandler) {
    /**
     * This takes the same input type and returns the same output type as PIN validation; only the
     * repository method differs, so a change to the request shape affects both.
     */
    override suspend fun execute(requestValues: MFAValidateRequest): Response<MFAValidateResponse> {
                return authenticationRepository.signIn2FA(requestValues)
    }

}
