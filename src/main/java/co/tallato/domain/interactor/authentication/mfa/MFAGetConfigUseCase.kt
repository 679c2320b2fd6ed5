/*
 * Fetches the multi-factor authentication configuration by handing the request straight to the
 * authentication repository and returning its response.
 */
package co.tallato.domain.interactor.authentication.mfa

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.authentication.mfa.MFAConfigResponse
import co.tallato.domain.model.common.BmErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.repository.AuthenticationRepository

class MFAGetConfigUseCase(val authenticationRepository: AuthenticationRepository,bmErrorHandler:BmErrorHandler):
    UseCaseV2<Unit,MFAConfigResponse>(bmErrorHandler){
    /**
     * Unit input means callers pass nothing, and the nullable return type means callers must
     * handle null.
     */
    override suspend fun execute(requestValues: Unit): Response<MFAConfigResponse>? {
    return authenticationRepository.getMFAConfig()
}
}
