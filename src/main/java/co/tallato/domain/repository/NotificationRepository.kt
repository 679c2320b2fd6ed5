/*
 * Reads the user's notifications and marks one as read by its id; both calls suspend and return a
 * Response.
 */
package co.tallato.domain.repository

import co.tallato.domain.model.common.Response
import co.tallato.domain.model.notification.NotificationResponse

interface NotificationRepository : Repository {
    suspend fun getNotifications(): Response<NotificationResponse>
    suspend fun markNotificationAsRead(notificationId: String?): Response<Boolean>
}
