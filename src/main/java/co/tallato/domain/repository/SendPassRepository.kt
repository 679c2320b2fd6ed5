package co.tallato.domain.repository

import co.tallato.domain.model.common.BMResponse
import kotlinx.coroutines.Deferred

interface SendPassRepository : Repository {
    /** Gives the pass to the user of this email. */
    fun sendPassAsync(passUuid: String, email: String): Deferred<BMResponse>
}
