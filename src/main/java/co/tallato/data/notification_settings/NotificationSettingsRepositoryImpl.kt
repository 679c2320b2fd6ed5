/*
 * Passes both settings calls to the remote store unchanged, with no local store or network check
 * in between.
 */
package co.tallato.data.notification_settings

import co.tallato.data.notification_settings.remote.NotificationSettingsRemoteEntityStore
import co.tallato.domain.model.common.BMResponse
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.notificationSettings.NotificationSettingTypes
import co.tallato.domain.model.notificationSettings.NotificationSettingsResponse
import co.tallato.domain.repository.NotificationSettingsRepository

/**
 * The rider's notification settings always come from and go to the server.
 */
class NotificationSettingsRepositoryImpl(private val remoteStore: NotificationSettingsRemoteEntityStore) :
    NotificationSettingsRepository {

    /**
     * Whatever the store returns, error responses included, goes back to the caller as is.
     */
    override suspend fun getNotificationsSettings(): Response<NotificationSettingsResponse> =
        remoteStore.getNotificationsSettings()

    /**
     * The settings body goes through untouched; the server's BMResponse is the only result.
     */
    override suspend fun updateNotificationPermissions(notificationSettingTypes: NotificationSettingTypes): Response<BMResponse> =
        remoteStore.updateNotificationPermissions(notificationSettingTypes)
}
