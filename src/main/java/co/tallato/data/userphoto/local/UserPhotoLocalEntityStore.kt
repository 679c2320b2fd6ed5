/*
 * Declares the device-side store for the account photo. Saving and reading suspend and return a
 * Response, while deleteAll is a plain call.
 */
package co.tallato.data.userphoto.local

import co.tallato.domain.interactor.userphoto.UserPhotoResponse
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.userphoto.UserPhoto

/** The account photo last fetched or uploaded. */
interface UserPhotoLocalEntityStore {
    suspend fun saveUserPhoto(userPhoto: UserPhoto): Response<UserPhotoResponse>
    suspend fun getUserPhoto(): Response<UserPhotoResponse>
    fun deleteAll()
}
