/*
 * Declares the card management calls: fare caps, agencies, creating, reading, updating and
 * deleting autoloads, rider categories, virtual card creation, linking physical cards, paged
 * transaction history, and U-Pass institution lookup and eligibility. Every method suspends and
 * returns a Response, even where the name ends in Async.
 */
package co.tallato.domain.repository

import co.tallato.domain.model.common.Data
import co.tallato.domain.model.fare_medium.TransactionsResponse
import co.tallato.domain.model.manage.AddSmartCard
import co.tallato.domain.model.manage.FareCategoryResponse
import co.tallato.domain.model.manage.Institution
import co.tallato.domain.model.manage.LinkExistingCard
import co.tallato.domain.model.manage.UPassEligibility
import co.tallato.domain.model.manage.VirtualCard
import co.tallato.domain.model.agency.Agency
import co.tallato.domain.model.autoload.Autoload
import co.tallato.domain.model.autoload.DeleteAutoload
import co.tallato.domain.model.autoload.PostAutoload
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.init_fare_capping.InitFareCappingData

interface ManageRepository : Repository {
    /** The fare caps of the fare medium with this fare_medium_id, with how far each has got. */
    suspend fun getInitFareCapping(fareMediumId: String): Response<InitFareCappingData>

    /** The organization's agencies. */
    suspend fun getAgencies(): Response<List<Agency>>

    /** The autoload of the fare medium with this fare_media_id; no data when it has none. */
    suspend fun getAutoload(fareMediaId: String): Response<Autoload>

    /**
     * saveAutoload and updateAutoload take the same PostAutoload body and both answer with an
     * Autoload.
     */
    suspend fun saveAutoload(postAutoload: PostAutoload): Response<Autoload>

    suspend fun updateAutoload(postAutoload: PostAutoload): Response<Autoload>

    /**
     * Deletion needs only the fare_media_id, not a PostAutoload.
     */
    suspend fun deleteAutoload(fareMediaId: String): Response<DeleteAutoload>
    suspend fun getFareMediaCategoriesAsync(): Response<FareCategoryResponse>
    suspend fun createVirtualCardAsync(virtualCard: VirtualCard): Response<Data>
    suspend fun linkExistingCardsAsync(linkExistingCard: LinkExistingCard): Response<AddSmartCard>
    /**
     * pageIndex picks which page of the medium's history comes back.
     */
    suspend fun getTransactionsAsync(fareMediaId: String, pageIndex: Int): Response<TransactionsResponse>

    // U-Pass
    suspend fun getInstitutions(page: Int): Response<List<Institution>>
    /**
     * registrationCode in the request may be null when the institution gives its members none.
     */
    suspend fun verifyUPassEligibility(eligibility: UPassEligibility): Response<Data>
}
