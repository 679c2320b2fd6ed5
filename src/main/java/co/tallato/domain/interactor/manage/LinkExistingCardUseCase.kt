/*
 * Links an existing card by passing the request's linkExistingCard to
 * ManageRepository.linkExistingCardsAsync; the AddSmartCard response comes back unchanged.
 */
package co.tallato.domain.interactor.manage

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.common.ErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.manage.AddSmartCard
import co.tallato.domain.repository.ManageRepository

/**
 * ErrorHandler is not kept here; it only goes to the UseCaseV2 base constructor.
 */
class LinkExistingCardUseCase(val repository: ManageRepository, handler: ErrorHandler) : UseCaseV2<LinkExistingCardUseCaseValue, AddSmartCard>(handler) {

    override suspend fun execute(requestValues: LinkExistingCardUseCaseValue): Response<AddSmartCard> {

        return repository.linkExistingCardsAsync(requestValues.linkExistingCard)
    }
}
