/*
 * Fetches the GTFS stops that can serve as a trip origin. The request carries no data, and error
 * handling goes to the UseCaseV2 base.
 */
package co.tallato.domain.interactor.schedules

import co.tallato.domain.interactor.UseCase
import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.common.ErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.repository.GTFSRepository
import co.tallato.gtfs.Stop

class GetOriginStops(val repository: GTFSRepository, handler : ErrorHandler
):UseCaseV2<UseCase.EmptyRequestValues, List<Stop>>(handler) {

    override suspend fun execute(requestValues: UseCase.EmptyRequestValues): Response<List<Stop>> {
        // The argument is unused; the repository's Response is returned unchanged.
        return repository.getOriginStops()
    }
}
