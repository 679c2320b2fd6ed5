package co.tallato.data.manage.remote

import co.tallato.data.data_store.remote.RemoteEntityStore
import co.tallato.domain.model.agency.Agency
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.init_fare_capping.InitFareCappingData

interface ManageRemoteEntityStore : RemoteEntityStore {
    suspend fun getInitFareCapping(fareMediumId: String): Response<InitFareCappingData>
    suspend fun getAgencies(): Response<List<Agency>>
}
