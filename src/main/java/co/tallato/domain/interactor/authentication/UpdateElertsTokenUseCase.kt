/*
 * Sends the Elerts token request data to the authentication repository and returns the Data
 * response it gives back.
 */
package co.tallato.domain.interactor.authentication

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.authentication.UpdateElertsTokenRequestData
import co.tallato.domain.model.common.Data
import co.tallato.domain.model.common.ErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.repository.AuthenticationRepository

class UpdateElertsTokenUseCase(
    val repository: AuthenticationRepository,
    errorHandler: ErrorHandler
) : UseCaseV2<UpdateElertsTokenRequestData,Data>(errorHandler) {
    override suspend fun execute(requestValues: UpdateElertsTokenRequestData): Response<Data?> {
        return repository.updateElertsToken(requestValues)
    }
}
