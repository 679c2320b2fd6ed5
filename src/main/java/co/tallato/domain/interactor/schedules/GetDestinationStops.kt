/*
 * Looks up the stops reachable from a chosen origin stop in the GTFS repository.
 */
package co.tallato.domain.interactor.schedules

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.common.ErrorHandler
import co.tallato.domain.repository.GTFSRepository
import co.tallato.gtfs.Stop

class GetDestinationStops(val repository: GTFSRepository, handler: ErrorHandler):
        UseCaseV2<GTFSRequestValues, List<Stop>>(handler) {

    /**
     * Reads only originId from the request; any other fields are ignored here.
     */
    override suspend fun execute(requestValues: GTFSRequestValues)
       = repository.getDestinations(requestValues.originId)
}
