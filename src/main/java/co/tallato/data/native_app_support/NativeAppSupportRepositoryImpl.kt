/*
 * Relays a support email's fields to NativeAppSupportRemoteEntityStore and returns its Response
 * unchanged; despite its Async name, the method suspends rather than returning a Deferred.
 */
package co.tallato.data.native_app_support

import co.tallato.data.native_app_support.remote.NativeAppSupportRemoteEntityStore
import co.tallato.domain.model.common.BMResponse
import co.tallato.domain.model.common.Response
import co.tallato.domain.repository.NativeAppSupportRepository

/**
 * Support messages go straight to the server.
 */
class NativeAppSupportRepositoryImpl(private val remoteStore: NativeAppSupportRemoteEntityStore) :
    NativeAppSupportRepository {

    override suspend fun sendAppSupportEmailAsync(params: Map<String, String>): Response<BMResponse> =
        remoteStore.sendAppSupportEmail(params)
}
