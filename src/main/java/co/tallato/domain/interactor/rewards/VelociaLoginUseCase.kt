/*
 * Runs a Velocia login through the authentication repository as a suspend UseCaseV2, whose base
 * class is given the BmErrorHandler.
 */
package co.tallato.domain.interactor.rewards

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.interactor.authentication.VelociaLoginRequest
import co.tallato.domain.model.authentication.VelociaLoginData
import co.tallato.domain.model.common.BmErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.repository.AuthenticationRepository

class VelociaLoginUseCase(val authenticationRepository: AuthenticationRepository,
                          bmErrorHandler: BmErrorHandler
) :UseCaseV2<VelociaLoginRequest, VelociaLoginData>(bmErrorHandler) {

    /**
     * Hands the request straight to the repository and returns its Response unchanged; no error
     * mapping happens in this method.
     */
    override suspend fun execute(requestValues: VelociaLoginRequest): Response<VelociaLoginData> = authenticationRepository.loginToVelocia(requestValues)
}
