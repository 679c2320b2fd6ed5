/*
 * Fetches notifications by calling CoroutineOvertureApi directly; OvertureRestApiStore holds the
 * API fields.
 */
package co.tallato.data.notification.remote

import android.app.Application
import co.tallato.data.net.CoroutineOvertureApi
import co.tallato.data.net.OvertureRestApi
import co.tallato.data.net.store.OvertureRestApiStore
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.notification.NotificationResponse

class NotificationRemoteEntityStoreImpl(application: Application, overtureRestApi: OvertureRestApi,
                                        coroutineOvertureApi: CoroutineOvertureApi) :
    OvertureRestApiStore(application, overtureRestApi, coroutineOvertureApi), NotificationRemoteEntityStore {

    /**
     * The server's Response is returned unchanged, with no check or caching here.
     */
    override suspend fun getNotifications(): Response<NotificationResponse> = coroutineOvertureApi.getNotifications()
}
