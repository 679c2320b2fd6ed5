package co.tallato.domain.model.userphoto

import com.google.gson.annotations.SerializedName

/**
 * The rider's account photo and where its review stands.
 */
data class UserPhoto(
    @SerializedName("uuid") val uuid: String? = null,
    /** The photo as Base64 JPEG, as the server sends it. */
    @SerializedName("data") val data: String? = null,
    @SerializedName("time_created") val timeCreated: String? = null,
    /** "PENDING", "ACCEPTED", "REJECTED" or "MISSING". */
    @SerializedName("status") val status: String? = null,
    @SerializedName("time_reviewed") val timeReviewed: String? = null,
    /** A new photo to upload, as Base64 JPEG. */
    @SerializedName("image_data") val imageData: String? = null
)
