/*
 * Fetches GTFS schedules for one origin and destination pair on a given date.
 */
package co.tallato.domain.interactor.schedules

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.common.ErrorHandler
import co.tallato.domain.repository.GTFSRepository
import co.tallato.gtfs.DataObjects.Schedule

class GetSchedules(val repository: GTFSRepository, handler : ErrorHandler)
    : UseCaseV2<GTFSRequestValues, List<Schedule>>(handler) {

    /**
     * Passes originId, destinationId and date to the repository in that order and returns its
     * Response unchanged.
     */
    override suspend fun execute(requestValues: GTFSRequestValues)
            = repository.getSchedules(requestValues.originId,requestValues.destinationId,requestValues.date)
}
