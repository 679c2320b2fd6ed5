package co.tallato.domain.repository

import co.tallato.domain.model.common.BMResponse
import co.tallato.domain.model.common.Response

interface NativeAppSupportRepository : Repository {
    /** Sends the support form's values to the organization's app support. */
    suspend fun sendAppSupportEmailAsync(params: Map<String, String>): Response<BMResponse>
}
