/*
 * Serves notifications online-first. When the network manager reports connectivity, it fetches
 * from the remote store and replaces the local cache with the result; otherwise it returns the
 * cached copy. Marking a notification as read touches only the local cache, and saving goes
 * through the local store, which keeps earlier read flags for matching ids.
 */
package co.tallato.data.notification

import co.tallato.data.RepositoryImpl
import co.tallato.data.net.manager.NetworkManager
import co.tallato.data.notification.local.NotificationLocalEntityStore
import co.tallato.data.notification.remote.NotificationRemoteEntityStore
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.notification.Notification
import co.tallato.domain.model.notification.NotificationResponse
import co.tallato.domain.repository.NotificationRepository

class NotificationRepositoryImpl(networkManager: NetworkManager,
                                 cloudStore: NotificationRemoteEntityStore,
                                 localStore: NotificationLocalEntityStore):
        RepositoryImpl<NotificationRemoteEntityStore, NotificationLocalEntityStore>(
            networkManager, cloudStore, localStore
        ), NotificationRepository{
    /**
     * to get all the notifications
     */

    override suspend fun getNotifications(): Response<NotificationResponse> {
        // Offline, the cached list is returned as it is, and nothing is fetched or written.
        return if (!networkManager.isNetworkAvailable) {
            localEntityStore.getNotifications()
        }else {
            val notificationResponse = remoteEntityStore.getNotifications()
            // Any error or message from the remote response is dropped. A missing data or
            // notifications list becomes an empty list, and saving it leaves the cache empty too,
            // because the local store deletes all rows first.
            Response(null, null,
                    NotificationResponse(saveNotifications(notificationResponse.data?.notifications?.toMutableList()
                            ?: mutableListOf())))
        }
    }

    override suspend fun markNotificationAsRead(notificationId: String?): Response<Boolean> {
        return localEntityStore.markNotificationAsRead(notificationId)
    }

    /**
     * to save notifications to local
     * @param notifications the list of notifications
     * @return the list of notifications after saving to db
     */
    suspend fun saveNotifications(notifications: MutableList<Notification>): MutableList<Notification>{
        return localEntityStore.saveNotifications(notifications)
    }
}
