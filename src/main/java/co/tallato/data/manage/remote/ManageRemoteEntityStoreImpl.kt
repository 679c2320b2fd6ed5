/*
 * Delegates every card-management call to coroutineOvertureApi. The constructor argument of that
 * name is not a property, so the function bodies use the member inherited from
 * OvertureRestApiStore. The application and overtureRestApi only pass through to that base. Each
 * method returns the API's Response unchanged, with no retries or mapping here.
 */
package co.tallato.data.manage.remote

import co.tallato.domain.model.common.Data
import co.tallato.domain.model.fare_medium.TransactionsResponse
import co.tallato.domain.model.manage.AddSmartCard
import co.tallato.domain.model.manage.FareCategoryResponse
import co.tallato.domain.model.manage.Institution
import co.tallato.domain.model.manage.LinkExistingCard
import co.tallato.domain.model.manage.UPassEligibility
import co.tallato.domain.model.manage.VirtualCard
import android.app.Application
import co.tallato.data.net.CoroutineOvertureApi
import co.tallato.data.net.OvertureRestApi
import co.tallato.data.net.store.OvertureRestApiStore
import co.tallato.domain.model.agency.Agency
import co.tallato.domain.model.autoload.Autoload
import co.tallato.domain.model.autoload.DeleteAutoload
import co.tallato.domain.model.autoload.PostAutoload
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.init_fare_capping.InitFareCappingData

/**
 * The constructor takes no properties of its own; all three arguments go to the base class.
 */
class ManageRemoteEntityStoreImpl(application: Application, overtureRestApi: OvertureRestApi,
                                  coroutineOvertureApi: CoroutineOvertureApi) :
    OvertureRestApiStore(application, overtureRestApi, coroutineOvertureApi), ManageRemoteEntityStore {

    override suspend fun getInitFareCapping(fareMediumId: String): Response<InitFareCappingData> =
        coroutineOvertureApi.getInitFareCapping(fareMediumId)

    override suspend fun getAgencies(): Response<List<Agency>> = coroutineOvertureApi.getAgencies()

    override suspend fun getAutoload(fareMediaId: String): Response<Autoload> = coroutineOvertureApi.getAutoload(fareMediaId)

    override suspend fun saveAutoload(postAutoload: PostAutoload): Response<Autoload> = coroutineOvertureApi.saveAutoload(postAutoload)

    override suspend fun updateAutoload(postAutoload: PostAutoload): Response<Autoload> = coroutineOvertureApi.updateAutoload(postAutoload)

    override suspend fun deleteAutoload(fareMediaId: String): Response<DeleteAutoload> = coroutineOvertureApi.deleteAutoload(fareMediaId)
    /**
     * The store's Async suffix is dropped at the API, which is called getFareMediaCategories.
     */
    override suspend fun getFareMediaCategoriesAsync(): Response<FareCategoryResponse> = coroutineOvertureApi.getFareMediaCategories()

    override suspend fun createVirtualCardAsync(virtualCard: VirtualCard): Response<Data> = coroutineOvertureApi.createVirtualCard(virtualCard)

    /**
     * The store's plural name maps to the API's single linkExistingCard, so one LinkExistingCard
     * is sent per call.
     */
    override suspend fun linkExistingCardsAsync(linkExistingCard: LinkExistingCard): Response<AddSmartCard> =
        coroutineOvertureApi.linkExistingCard(linkExistingCard)

    /**
     * fareMediaId and pageIndex go to getTransactions unchanged.
     */
    override suspend fun getTransactionsAsync(fareMediaId: String, pageIndex: Int): Response<TransactionsResponse> =
        coroutineOvertureApi.getTransactions(fareMediaId, pageIndex)

    // U-Pass
    override suspend fun getInstitutions(page: Int): Response<List<Institution>> = coroutineOvertureApi.getInstitutions(page)

    /**
     * The U-Pass eligibility body goes to the API unchanged, and its Data comes back as it is.
     */
    override suspend fun verifyUPassEligibility(eligibility: UPassEligibility): Response<Data> =
        coroutineOvertureApi.verifyUPassEligibility(eligibility)
}
