/*
 * Declares the server calls for fare media: listing them and their contents, removing them,
 * changing their state, moving balance or passes between them, reading the auto-load settings and
 * activating passes. The calls mix RxJava Observables, Deferreds the caller must await, and
 * suspend functions that return a Response. Callers must use the matching mechanism for each one.
 */
package co.tallato.data.fare_medium.remote

import co.tallato.data.data_store.remote.RemoteEntityStore
import co.tallato.domain.interactor.fare_medium.TransferBalanceRequestData
import co.tallato.domain.model.common.BMResponse
import co.tallato.domain.model.common.LoadConfig
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.fare_medium.FareMedium
import co.tallato.domain.model.fare_medium.TransferPassRequestData
import co.tallato.domain.model.fare_medium.fare_contents.FareMediumContents
import co.tallato.sdk.post_body.PostPassActivation
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import rx.Observable

interface FareMediumRemoteEntityStore : RemoteEntityStore {
    /**
     * Returns the raw ResponseBody without parsing it, so the caller reads and closes it.
     */
    fun deepLinkPassActivation(passUuid: String, postPassActivation: PostPassActivation): Observable<ResponseBody>
    fun getAllVirtualCardsAsync(): Deferred<BMResponse>
    suspend fun getAutoLoadConfig(): Response<LoadConfig>
    fun getFareMediumContents(fareMediumUuid: String): Observable<FareMediumContents>
    fun getFareMediums(queryParameters: Map<String, String>): Observable<List<FareMedium>>
    suspend fun removeFareMedium(fareMediumUuid: String): Response<Any>
    suspend fun transferBalance(transferBalanceRequestData: TransferBalanceRequestData): Response<Unit>
    suspend fun transferPass(fromFareMediumId: String, transferPassRequestData: TransferPassRequestData): Response<Unit>
    fun transferVirtualCardAsync(fareMediumId: String): Deferred<BMResponse>
    suspend fun updateFareMediumState(fareMediumUuid: String, newState: Int): Response<Any>
}
