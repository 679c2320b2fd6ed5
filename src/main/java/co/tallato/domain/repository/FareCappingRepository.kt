package co.tallato.domain.repository

import co.tallato.domain.model.common.Response
import co.tallato.domain.model.fare_capping.FareCapping

interface FareCappingRepository : Repository {
    /** The signed-in account's fare caps, with how far each has got in its current cycle. */
    suspend fun getFareCapping(): Response<List<FareCapping>>
}
