package co.tallato.domain.model.notification

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * A message from the organization to the rider.
 */
@Parcelize
data class Notification(
    @SerializedName("id") val id: String?,
    @SerializedName("type") val type: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("teaser") val teaser: String?,
    @SerializedName("link") val link: String?,
    @SerializedName("body") val body: String?,
    @SerializedName("show_in_tiles") val showInTiles: Boolean,
    @SerializedName("sender_uuid") val senderUuid: String?,
    @SerializedName("recipient_uuid") val recipientUuid: String?,
    @SerializedName("time_created") val timeCreated: String?,
    @SerializedName("time_modified") val timeModified: String?,
    @SerializedName("start_date") val startDate: String?,
    @SerializedName("end_date") val endDate: String?,
    /** Whether the rider has opened it; kept on the device only. */
    @SerializedName("read") var read: Boolean
) : Parcelable
