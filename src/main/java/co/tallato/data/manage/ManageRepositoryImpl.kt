package co.tallato.data.manage

import co.tallato.data.manage.remote.ManageRemoteEntityStore
import co.tallato.domain.model.agency.Agency
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.init_fare_capping.InitFareCappingData
import co.tallato.domain.repository.ManageRepository

/**
 * A fare medium's fare caps and the agencies always come from the server.
 */
class ManageRepositoryImpl(private val remoteStore: ManageRemoteEntityStore) : ManageRepository {
    override suspend fun getInitFareCapping(fareMediumId: String): Response<InitFareCappingData> =
        remoteStore.getInitFareCapping(fareMediumId)

    override suspend fun getAgencies(): Response<List<Agency>> = remoteStore.getAgencies()
}
