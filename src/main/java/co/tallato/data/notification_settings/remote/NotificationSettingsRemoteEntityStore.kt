/*
 * The server contract for notification settings: read all setting groups, and save one setting's
 * allow flag.
 */
package co.tallato.data.notification_settings.remote

import co.tallato.data.data_store.remote.RemoteEntityStore
import co.tallato.domain.model.common.BMResponse
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.notificationSettings.NotificationSettingTypes
import co.tallato.domain.model.notificationSettings.NotificationSettingsResponse

interface NotificationSettingsRemoteEntityStore : RemoteEntityStore {
    suspend fun getNotificationsSettings(): Response<NotificationSettingsResponse>
    /**
     * The server's reply comes back in a BMResponse.
     */
    suspend fun updateNotificationPermissions(notificationSettingTypes: NotificationSettingTypes): Response<BMResponse>
}
