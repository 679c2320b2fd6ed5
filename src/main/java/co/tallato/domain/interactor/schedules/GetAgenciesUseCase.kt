/*
 * Fetches the list of transit agencies from the GTFS repository as a suspend UseCaseV2 that needs
 * no request data.
 */
package co.tallato.domain.interactor.schedules

import co.tallato.domain.interactor.UseCase
import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.common.ErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.repository.GTFSRepository
import co.tallato.gtfs.Agency

class GetAgenciesUseCase(val repository: GTFSRepository, handler : ErrorHandler):
        UseCaseV2<UseCase.EmptyRequestValues, List<Agency>>(handler) {

    override suspend fun execute(requestValues: UseCase.EmptyRequestValues): Response<List<Agency>> {
        // Returns the repository's Response as is; the EmptyRequestValues argument is ignored.
        return repository.getAgencies()
    }
}
