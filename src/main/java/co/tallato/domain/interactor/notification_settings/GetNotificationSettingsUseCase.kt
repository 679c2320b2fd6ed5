/*
 * Fetches the notification settings from NotificationSettingsRepository; the Unit request carries
 * no values, and the repository's Response is returned unchanged.
 */
package co.tallato.domain.interactor.notification_settings

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.common.ErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.notificationSettings.NotificationSettingsResponse
import co.tallato.domain.repository.NotificationSettingsRepository

class GetNotificationSettingsUseCase(val repository: NotificationSettingsRepository, handler: ErrorHandler) :
    UseCaseV2<Unit, NotificationSettingsResponse>(
        handler
    ) {
    override suspend fun execute(requestValues: Unit
    ): Response<NotificationSettingsResponse> {
       return repository.getNotificationsSettings()
    }
}
