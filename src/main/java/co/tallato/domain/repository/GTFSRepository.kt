package co.tallato.domain.repository

import co.tallato.domain.model.common.Response
import co.tallato.gtfs.Agency
import co.tallato.gtfs.DataObjects.Schedule
import co.tallato.gtfs.Stop
import java.util.Date

/**
 * The schedules (a GTFS database the server serves, kept on the device).
 */
interface GTFSRepository : Repository {
    /** Fetches the server's schedules database; it replaces the one kept only when it is whole. */
    suspend fun downloadDatabase()

    suspend fun getAgencies(): Response<List<Agency>>

    /** The stops a trip can start from, by name. */
    suspend fun getOriginStops(): Response<List<Stop>>

    /** The stops a trip from [originId] goes on to, by name. */
    suspend fun getDestinations(originId: String): Response<List<Stop>>

    /** The trips from [originId] to [destinationId] that run on [date]. */
    suspend fun getSchedules(originId: String, destinationId: String, date: Date): Response<List<Schedule>>
}
