/*
 * Adapts AuthenticationRepository.changePin to UseCaseV2 by passing the ChangePinRequest through
 * unchanged. The base's invoke maps the envelope into a Result, and BmErrorHandler builds the
 * error list when an exception is thrown.
 */
package co.tallato.domain.interactor.authentication

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.authentication.ChangePinData
import co.tallato.domain.model.common.BmErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.repository.AuthenticationRepository
import javax.inject.Inject

class ChangePinUseCase @Inject constructor(
    val authenticationRepository: AuthenticationRepository,
    bmErrorHandler: BmErrorHandler
) : UseCaseV2<ChangePinRequest, ChangePinData>(bmErrorHandler) {

    override suspend fun execute(requestValues: ChangePinRequest): Response<ChangePinData> =
        authenticationRepository.changePin(requestValues)
}
