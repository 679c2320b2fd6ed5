package co.tallato.data.manage.remote

import android.app.Application
import co.tallato.data.net.CoroutineOvertureApi
import co.tallato.data.net.OvertureRestApi
import co.tallato.data.net.store.OvertureRestApiStore
import co.tallato.domain.model.agency.Agency
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.init_fare_capping.InitFareCappingData

class ManageRemoteEntityStoreImpl(application: Application, overtureRestApi: OvertureRestApi,
                                  coroutineOvertureApi: CoroutineOvertureApi) :
    OvertureRestApiStore(application, overtureRestApi, coroutineOvertureApi), ManageRemoteEntityStore {

    override suspend fun getInitFareCapping(fareMediumId: String): Response<InitFareCappingData> =
        coroutineOvertureApi.getInitFareCapping(fareMediumId)

    override suspend fun getAgencies(): Response<List<Agency>> = coroutineOvertureApi.getAgencies()
}
