/*
 * Declares the server calls for passes in three styles. The pass list and activation use RxJava
 * Observables, some calls return a Kotlin Deferred, and the suspending calls return a Response or
 * a BMResponse. Callers pick a style by method, so transferPass and transferPassAsync take the
 * same arguments in two forms.
 */
package co.tallato.data.passes.remote

import co.tallato.data.data_store.remote.RemoteEntityStore
import co.tallato.domain.model.common.BMResponse
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.credit_pass.CreditPassRequest
import co.tallato.domain.model.ticket_storage.TransferPassResponse
import co.tallato.domain.model.unattached_pass.AttachPassRequest
import co.tallato.domain.model.unattached_pass.AttachPassResponse
import co.tallato.domain.model.unattached_pass.UnAttachPassResponse
import co.tallato.sdk.Passes
import kotlinx.coroutines.Deferred
import rx.Observable

interface PassesRemoteEntityStore : RemoteEntityStore {
    /**
     * pageSize and page are strings, not numbers, and go into the query as given.
     */
    fun getPasses(status: String, pageSize: String, page: String): Observable<Passes>
    fun activatePasses(passUuids: List<String>): Observable<Passes>
    suspend fun transferPass(passUuid: String, destination: String): Response<TransferPassResponse>
    fun transferPassAsync(passUuid: String, destination: String): Deferred<BMResponse>
    fun sendPassAsync(passUuid: String, email: String): Deferred<BMResponse>
    suspend fun attachPassesToFareMedium(attachPassRequest: AttachPassRequest): Response<AttachPassResponse>
    suspend fun getUnattachedPasses(): Response<UnAttachPassResponse>
    /**
     * Unlike the other suspending calls, this returns a BMResponse directly instead of wrapping it
     * in Response.
     */
    suspend fun creditPass(creditPassRequest: CreditPassRequest, deeplinkJwtToken: String): BMResponse
    /**
     * pageToken may be null, and perPage is an Int here, unlike the string pageSize of getPasses.
     */
    fun getTicketHistoryAsync(perPage: Int, status: String, pageToken: String?): Deferred<BMResponse>
    fun resendReceiptAsync(orderUUID: String): Deferred<BMResponse>
}
