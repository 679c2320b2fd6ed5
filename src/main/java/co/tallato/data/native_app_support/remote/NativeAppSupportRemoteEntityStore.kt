/*
 * The one server call for support email: a field map goes in, and the call suspends for a Response
 * wrapping a BMResponse.
 */
package co.tallato.data.native_app_support.remote

import co.tallato.data.data_store.remote.RemoteEntityStore
import co.tallato.domain.model.common.BMResponse
import co.tallato.domain.model.common.Response

interface NativeAppSupportRemoteEntityStore : RemoteEntityStore {
    suspend fun sendAppSupportEmail(params: Map<String, String>): Response<BMResponse>
}
