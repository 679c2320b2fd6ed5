/*
 * Passes the fare-cap request to CoroutineOvertureApi unchanged and keeps no copy here, so the
 * caller gets the API's Response as it is.
 */
package co.tallato.data.fare_capping

import co.tallato.data.net.CoroutineOvertureApi
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.fare_capping.FareCapping
import co.tallato.domain.repository.FareCappingRepository

/** The account's fare caps always come from the server. */
class FareCappingRepositoryImpl(private val api: CoroutineOvertureApi) : FareCappingRepository {

    override suspend fun getFareCapping(): Response<List<FareCapping>> = api.getFareCapping()
}
