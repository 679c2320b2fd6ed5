/*
 * Hands an attach-pass request unchanged to the passes repository and returns its Response. The
 * error handler is only passed on to the UseCaseV2 base.
 */
package co.tallato.domain.interactor.unattach_pass

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.common.ErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.unattached_pass.AttachPassRequest
import co.tallato.domain.model.unattached_pass.AttachPassResponse
import co.tallato.domain.repository.PassesRepository

class AttachPassesUseCase(val repository: PassesRepository, handler: ErrorHandler) :
    UseCaseV2<AttachPassRequest, AttachPassResponse>(handler) {
    /**
     * No checking or mapping happens here.
     */
    override suspend fun execute(requestValues: AttachPassRequest): Response<AttachPassResponse> {
        return repository.attachPassesToFareMedium(requestValues)
    }

}
