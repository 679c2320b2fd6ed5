/*
 * The rider's notification setting groups; null when the response carries none.
 */
package co.tallato.domain.model.notificationSettings

import com.google.gson.annotations.SerializedName

data class NotificationSettingsResponse(
    @SerializedName("notification_settings") val notificationSettings: List<NotificationSettings>?
)
