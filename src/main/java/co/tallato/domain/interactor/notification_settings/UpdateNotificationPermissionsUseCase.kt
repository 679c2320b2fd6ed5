/*
 * Updates the notification permissions by sending the request's notificationSettingTypes to
 * NotificationSettingsRepository and returning its BMResponse unchanged.
 */
package co.tallato.domain.interactor.notification_settings

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.common.BMResponse
import co.tallato.domain.model.common.ErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.repository.NotificationSettingsRepository

class UpdateNotificationPermissionsUseCase(val repository: NotificationSettingsRepository,  handler: ErrorHandler) :
    UseCaseV2<NotificationPermissionsRequestValues, BMResponse>(
        handler
    ) {
    override suspend fun execute(requestValues: NotificationPermissionsRequestValues
    ): Response<BMResponse> {
       // The types are passed through as is; nothing is validated or merged with the current
       // settings here.
       return repository.updateNotificationPermissions(requestValues.notificationSettingTypes)
    }
}
