/*
 * Starts two-factor setup by passing the setup request to the repository's setup2FA call and
 * returning its typed response.
 */
package co.tallato.domain.interactor.authentication.mfa

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.authentication.mfa.MFASetupRequest
import co.tallato.domain.model.authentication.mfa.MFASetupResponse
import co.tallato.domain.model.common.BmErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.repository.AuthenticationRepository

class MFASetupUseCase(val authenticationRepository: AuthenticationRepository,bmErrorHandler:BmErrorHandler): UseCaseV2<MFASetupRequest,MFASetupResponse>(bmErrorHandler) {
    /**
     * Unlike the configuration fetch, the return type here is non-null, and nothing inspects the
     * response before it is returned.
     */
    override suspend fun execute(requestValues: MFASetupRequest): Response<MFASetupResponse> {
         return authenticationRepository.setup2FA(requestValues)
    }

}
