/*
 * Creates a virtual card: execute passes the request's virtualCard to the repository and returns
 * its Response<Data> unchanged.
 */
package co.tallato.domain.interactor.manage

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.common.Data
import co.tallato.domain.model.common.ErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.repository.ManageRepository

/**
 * The handler is used only as the UseCaseV2 constructor argument.
 */
class CreateVirtualCardUseCase(val repository: ManageRepository, handler : ErrorHandler) : UseCaseV2<VirtualCardUseCaseValue, Data>(handler) {

    override suspend fun execute(requestValues: VirtualCardUseCaseValue): Response<Data> {
        return repository.createVirtualCardAsync(requestValues.virtualCard)
    }
}
