/*
 * Resets a password by forwarding a caller-built map of string parameters to the authentication
 * repository and returning its response unchanged.
 */
package co.tallato.domain.interactor.authentication

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.common.ErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.repository.AuthenticationRepository
import javax.inject.Inject

class ResetPasswordUseCase @Inject constructor(
    val repository: AuthenticationRepository,
    private val handler: ErrorHandler
) : UseCaseV2<ResetPasswordUseCase.ResetPasswordRequestValues,Any>(handler) {


    override suspend fun execute(requestValues: ResetPasswordRequestValues): Response<Any?> {
        return repository.resetPassword(requestValues.params)
    }

    /**
     * As an inner class, it can only be created through an existing use case instance, for example
     * useCase.ResetPasswordRequestValues(params).
     */
    inner class ResetPasswordRequestValues(val params: Map<String, String>)
}
