/*
 * Registers a new account by passing the sign-up request unchanged to the authentication
 * repository and returning its response. The error handler is only passed on to the UseCaseV2
 * base.
 */
package co.tallato.domain.interactor.authentication

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.authentication.SignUpRequestValue
import co.tallato.domain.model.common.ErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.repository.AuthenticationRepository
import javax.inject.Inject

class RegisterNewUserUseCase @Inject constructor(
    val repository: AuthenticationRepository,
    private val handler: ErrorHandler
): UseCaseV2<SignUpRequestValue,Any>(handler) {

    override suspend fun execute(requestValues: SignUpRequestValue): Response<Any?> {
        return repository.registerNewUser(requestValues)
    }
}
