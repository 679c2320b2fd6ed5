/*
 * Sends an app support email by forwarding the request's params to NativeAppSupportRepository and
 * returning its BMResponse unchanged.
 */
package co.tallato.domain.interactor.native_app_support

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.common.BMResponse
import co.tallato.domain.model.common.ErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.repository.NativeAppSupportRepository

class NativeAppSupportUseCase(
    val repository: NativeAppSupportRepository,
    handler: ErrorHandler
) : UseCaseV2<NativeAppSupportRequestValues, BMResponse>(handler) {
    /**
     * As a suspend function it runs only inside a coroutine.
     */
    override suspend fun execute(requestValues: NativeAppSupportRequestValues): Response<BMResponse> = repository.sendAppSupportEmailAsync(requestValues.params)
}
