/*
 * Implements the settings store by calling CoroutineOvertureApi directly, a GET and a PUT on the
 * user's notification settings.
 */
package co.tallato.data.notification_settings.remote

import android.app.Application
import co.tallato.data.net.CoroutineOvertureApi
import co.tallato.data.net.OvertureRestApi
import co.tallato.data.net.store.OvertureRestApiStore
import co.tallato.domain.model.common.BMResponse
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.notificationSettings.NotificationSettingTypes
import co.tallato.domain.model.notificationSettings.NotificationSettingsResponse

/**
 * Uses the three-argument base constructor, so coroutineOvertureApi is set; the two-argument one
 * leaves it null and both calls would then throw.
 */
class NotificationSettingsRemoteEntityStoreImpl(application: Application, overtureRestApi: OvertureRestApi,
                                                coroutineOvertureApi: CoroutineOvertureApi) :
    OvertureRestApiStore(application, overtureRestApi, coroutineOvertureApi), NotificationSettingsRemoteEntityStore {

    override suspend fun getNotificationsSettings(): Response<NotificationSettingsResponse> =
        coroutineOvertureApi.getNotificationSettings()

    /**
     * The body is sent as given, with no merge against the settings read earlier.
     */
    override suspend fun updateNotificationPermissions(notificationSettingTypes: NotificationSettingTypes): Response<BMResponse> =
        coroutineOvertureApi.updateNotificationPermissions(notificationSettingTypes)
}
