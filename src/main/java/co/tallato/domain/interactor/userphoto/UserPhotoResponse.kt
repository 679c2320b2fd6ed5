/*
 * Holds the user_photo object read by Gson, null when the answer lacks it.
 */
package co.tallato.domain.interactor.userphoto

import co.tallato.domain.model.userphoto.UserPhoto
import com.google.gson.annotations.SerializedName

data class UserPhotoResponse(
    @SerializedName("user_photo") val userPhoto: UserPhoto?
)
