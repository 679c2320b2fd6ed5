package co.tallato.domain.interactor.authentication

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.authentication.SignInRequestValue
import co.tallato.domain.model.authentication.SignInResponse
import co.tallato.domain.model.common.ErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.repository.AuthenticationRepository
import javax.inject.Inject

/**
 * Exchanges the sign-in form (email and password, or a social sign-in token) for an OAuth token.
 */
class GetOAuthTokenUseCase @Inject constructor(
    val authenticationRepository: AuthenticationRepository,
    errorHandler: ErrorHandler
) : UseCaseV2<SignInRequestValue, SignInResponse>(errorHandler) {

    override suspend fun execute(requestValues: SignInRequestValue): Response<SignInResponse> =
        authenticationRepository.getOauthToken(requestValues)
}
