/*
 * Sends the support email through coroutineOvertureApi, the member inherited from
 * OvertureRestApiStore; the constructor arguments only feed that base class.
 */
package co.tallato.data.native_app_support.remote

import android.app.Application
import co.tallato.data.net.CoroutineOvertureApi
import co.tallato.data.net.OvertureRestApi
import co.tallato.data.net.store.OvertureRestApiStore
import co.tallato.domain.model.common.BMResponse
import co.tallato.domain.model.common.Response

class NativeAppSupportRemoteEntityStoreImpl(application: Application, overtureRestApi: OvertureRestApi,
                                            coroutineOvertureApi: CoroutineOvertureApi) :
    OvertureRestApiStore(application, overtureRestApi, coroutineOvertureApi), NativeAppSupportRemoteEntityStore {

    /**
     * The field map goes to the API unchanged, so its keys and values are whatever the caller
     * built.
     */
    override suspend fun sendAppSupportEmail(params: Map<String, String>): Response<BMResponse> =
        coroutineOvertureApi.sendAppSupportEmail(params)
}
