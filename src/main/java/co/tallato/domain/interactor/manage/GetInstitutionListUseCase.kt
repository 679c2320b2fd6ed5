package co.tallato.domain.interactor.manage

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.common.BmErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.manage.Institution
import co.tallato.domain.repository.ManageRepository

/** One page (from 0) of the institutions whose members can have a U-Pass. */
class GetInstitutionListUseCase(private val repository: ManageRepository, handler: BmErrorHandler) :
    UseCaseV2<Int, List<Institution>>(handler) {

    override suspend fun execute(requestValues: Int): Response<List<Institution>> = repository.getInstitutions(requestValues)
}
