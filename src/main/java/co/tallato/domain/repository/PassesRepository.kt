package co.tallato.domain.repository

import co.tallato.domain.model.common.BMResponse
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.unattached_pass.AttachPassRequest
import co.tallato.domain.model.unattached_pass.AttachPassResponse
import co.tallato.domain.model.unattached_pass.UnAttachPassResponse
import co.tallato.sdk.Pass
import co.tallato.sdk.Passes
import kotlinx.coroutines.Deferred
import rx.Observable

interface PassesRepository : Repository {
    /**
     * A page (from 1) of the user's passes of a status ("usable", "using", "expired"), without
     * the ones this device keeps; a page read before is served from memory until the pass cache
     * is emptied.
     */
    fun getPasses(status: String, pageSize: String, page: String): Observable<Passes>

    /** The passes this device keeps. */
    fun getDevicePasses(): Observable<List<Pass>>

    /** Activates the passes; the activated ones come back, and those this device keeps are updated in it. */
    fun activatePasses(passUuids: List<String>): Observable<Passes>

    fun transferPassAsync(passUuid: String, destination: String): Deferred<BMResponse>

    suspend fun attachPassesToFareMedium(attachPassRequest: AttachPassRequest): Response<AttachPassResponse>

    suspend fun getUnattachedPasses(): Response<UnAttachPassResponse>
}
