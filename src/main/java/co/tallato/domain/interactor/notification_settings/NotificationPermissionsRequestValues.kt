package co.tallato.domain.interactor.notification_settings

import co.tallato.domain.interactor.UseCase
import co.tallato.domain.model.notificationSettings.NotificationSettingTypes

/** The notification setting to save, with its permissions as the rider set them. */
class NotificationPermissionsRequestValues(val notificationSettingTypes: NotificationSettingTypes) : UseCase.RequestValues
