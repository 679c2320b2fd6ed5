package co.tallato.domain.model.notificationSettings

import com.google.gson.annotations.SerializedName

/** A group of notification settings under its heading, e.g. the service alerts. */
data class NotificationSettings(
    @SerializedName("name") val name: String?,
    @SerializedName("notification_setting_types") val notificationSettingTypes: List<NotificationSettingTypes>?
)
