package co.tallato.domain.model.notificationSettings

import com.google.gson.annotations.SerializedName

/**
 * One kind of notification the rider can turn on or off; sent back whole, with its permissions,
 * when the rider changes it.
 */
data class NotificationSettingTypes(
    @SerializedName("name") val name: String?,
    @SerializedName("notification_permissions") val notificationPermissions: List<NotificationPermission>?
)
