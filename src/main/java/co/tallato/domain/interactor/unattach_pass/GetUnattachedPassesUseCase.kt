/*
 * Fetches the passes that are not yet attached by delegating to the passes repository. It takes no
 * input, so callers execute it with Unit.
 */
package co.tallato.domain.interactor.unattach_pass

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.common.ErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.unattached_pass.UnAttachPassResponse
import co.tallato.domain.repository.PassesRepository

class GetUnattachedPassesUseCase(val repository: PassesRepository, handler: ErrorHandler) :
    UseCaseV2<Unit, UnAttachPassResponse>(handler) {
    /**
     * The Unit argument is ignored, and the repository's Response is returned as is.
     */
    override suspend fun execute(requestValues: Unit): Response<UnAttachPassResponse> {
        return repository.getUnattachedPasses()
    }

}
