/*
 * Asks the authentication repository to send the verification email again. The request type is
 * Unit, so callers supply no input.
 */
package co.tallato.domain.interactor.authentication

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.common.ErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.repository.AuthenticationRepository
import javax.inject.Inject

class ResendVerificationEmailUseCase @Inject constructor(
    val repository: AuthenticationRepository,
    private val handler: ErrorHandler
): UseCaseV2<Unit,Any>(handler) {
    /**
     * Returns the repository response without inspecting it.
     */
    override suspend fun execute(requestValues: Unit): Response<Any?> {
        return repository.resentVerificationEmail()
    }
}
