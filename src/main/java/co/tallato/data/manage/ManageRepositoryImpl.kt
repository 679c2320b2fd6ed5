/*
 * Forwards each card-management call one-to-one to ManageRemoteEntityStore and returns its
 * Response unchanged. There is no local cache or mapping, so errors and empty data reach the
 * caller exactly as the store gives them. The repository adds nothing to the order of calls
 * either: an auto-load, for example, can be read, saved, updated or deleted in any order the
 * caller chooses.
 */
package co.tallato.data.manage

import co.tallato.domain.model.common.Data
import co.tallato.domain.model.fare_medium.TransactionsResponse
import co.tallato.domain.model.manage.AddSmartCard
import co.tallato.domain.model.manage.FareCategoryResponse
import co.tallato.domain.model.manage.Institution
import co.tallato.domain.model.manage.LinkExistingCard
import co.tallato.domain.model.manage.UPassEligibility
import co.tallato.domain.model.manage.VirtualCard
import co.tallato.data.manage.remote.ManageRemoteEntityStore
import co.tallato.domain.model.agency.Agency
import co.tallato.domain.model.autoload.Autoload
import co.tallato.domain.model.autoload.DeleteAutoload
import co.tallato.domain.model.autoload.PostAutoload
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.init_fare_capping.InitFareCappingData
import co.tallato.domain.repository.ManageRepository

/**
 * The cards' categories, new and linked cards, their history and fare caps, and the agencies
 * always come from the server.
 */
class ManageRepositoryImpl(private val remoteStore: ManageRemoteEntityStore) : ManageRepository {
    /**
     * The fare-capping setup is asked for per fare medium id.
     */
    override suspend fun getInitFareCapping(fareMediumId: String): Response<InitFareCappingData> =
        remoteStore.getInitFareCapping(fareMediumId)

    override suspend fun getAgencies(): Response<List<Agency>> = remoteStore.getAgencies()

    /**
     * Saving and updating take the same PostAutoload body and both return the resulting Autoload;
     * deleting needs only the fare media id.
     */
    override suspend fun getAutoload(fareMediaId: String): Response<Autoload> = remoteStore.getAutoload(fareMediaId)

    override suspend fun saveAutoload(postAutoload: PostAutoload): Response<Autoload> = remoteStore.saveAutoload(postAutoload)

    override suspend fun updateAutoload(postAutoload: PostAutoload): Response<Autoload> = remoteStore.updateAutoload(postAutoload)

    override suspend fun deleteAutoload(fareMediaId: String): Response<DeleteAutoload> = remoteStore.deleteAutoload(fareMediaId)
    /**
     * The Async suffix here and below names suspend functions; none of them returns a Deferred.
     */
    override suspend fun getFareMediaCategoriesAsync(): Response<FareCategoryResponse> = remoteStore.getFareMediaCategoriesAsync()

    override suspend fun createVirtualCardAsync(virtualCard: VirtualCard): Response<Data> = remoteStore.createVirtualCardAsync(virtualCard)

    override suspend fun linkExistingCardsAsync(linkExistingCard: LinkExistingCard): Response<AddSmartCard> =
        remoteStore.linkExistingCardsAsync(linkExistingCard)

    /**
     * pageIndex goes to the store as given, so the caller decides where paging starts and when to
     * stop.
     */
    override suspend fun getTransactionsAsync(fareMediaId: String, pageIndex: Int): Response<TransactionsResponse> =
        remoteStore.getTransactionsAsync(fareMediaId, pageIndex)

    // U-Pass
    override suspend fun getInstitutions(page: Int): Response<List<Institution>> = remoteStore.getInstitutions(page)

    /**
     * The eligibility result comes back as the generic Data type rather than a U-Pass model.
     */
    override suspend fun verifyUPassEligibility(eligibility: UPassEligibility): Response<Data> =
        remoteStore.verifyUPassEligibility(eligibility)
}
