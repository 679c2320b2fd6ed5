/*
 * Adapts ManageRepository.getAgencies to UseCaseV2 with no input (Unit). The base's invoke turns
 * the envelope, or any exception other than cancellation, into a Result.
 */
package co.tallato.domain.interactor.agency

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.agency.Agency
import co.tallato.domain.model.common.ErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.repository.ManageRepository
import javax.inject.Inject

/** Reads the organization's agencies from the server. */
class GetAgencyListUseCase @Inject constructor(
    val repository: ManageRepository,
    errorHandler: ErrorHandler
) : UseCaseV2<Unit, List<Agency>>(errorHandler) {

    override suspend fun execute(requestValues: Unit): Response<List<Agency>> = repository.getAgencies()
}
