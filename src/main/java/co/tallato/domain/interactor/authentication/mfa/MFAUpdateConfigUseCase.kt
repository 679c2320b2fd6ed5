/*
 * Sends a ConfigPair to the repository's update2FAConfig to change a two-factor setting and
 * returns the untyped response.
 */
package co.tallato.domain.interactor.authentication.mfa

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.common.BmErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.repository.AuthenticationRepository
import co.tallato.sdk.remote_config.ConfigPair

class MFAUpdateConfigUseCase(val authenticationRepository: AuthenticationRepository,bmErrorHandler:BmErrorHandler): UseCaseV2<ConfigPair,Any>(bmErrorHandler) {
    /**
     * The pair is forwarded unchanged, and nothing here checks its key or value.
     */
    override suspend fun execute(requestValues: ConfigPair): Response<Any> {
          return authenticationRepository.update2FAConfig(requestValues)
    }

}
