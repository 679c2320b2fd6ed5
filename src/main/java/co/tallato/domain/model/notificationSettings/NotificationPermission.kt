package co.tallato.domain.model.notificationSettings

import com.google.gson.annotations.SerializedName

/** Whether the rider receives a kind of notification. */
data class NotificationPermission(
    @SerializedName("allow") var allow: Boolean?
)
