package co.tallato.data.manage.remote

import co.tallato.data.data_store.remote.RemoteEntityStore
import co.tallato.domain.model.agency.Agency
import co.tallato.domain.model.autoload.Autoload
import co.tallato.domain.model.autoload.DeleteAutoload
import co.tallato.domain.model.autoload.PostAutoload
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.init_fare_capping.InitFareCappingData

interface ManageRemoteEntityStore : RemoteEntityStore {
    suspend fun getInitFareCapping(fareMediumId: String): Response<InitFareCappingData>
    suspend fun getAgencies(): Response<List<Agency>>
    suspend fun getAutoload(fareMediaId: String): Response<Autoload>
    suspend fun saveAutoload(postAutoload: PostAutoload): Response<Autoload>
    suspend fun updateAutoload(postAutoload: PostAutoload): Response<Autoload>
    suspend fun deleteAutoload(fareMediaId: String): Response<DeleteAutoload>
}
