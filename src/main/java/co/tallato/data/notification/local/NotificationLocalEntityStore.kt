package co.tallato.data.notification.local

import co.tallato.domain.model.common.Response
import co.tallato.domain.model.notification.Notification
import co.tallato.domain.model.notification.NotificationResponse

/** The notifications last fetched, with the read flags set on this device. */
interface NotificationLocalEntityStore {
    suspend fun getNotifications(): Response<NotificationResponse>
    suspend fun markNotificationAsRead(notificationId: String?): Response<Boolean>
    suspend fun saveNotifications(notifications: MutableList<Notification>): MutableList<Notification>
    fun deleteAll()
}
