/*
 * Declares the suspending server calls that read and set the account photo. Both return the same
 * Response type as the local photo store.
 */
package co.tallato.data.userphoto.remote

import co.tallato.data.data_store.remote.RemoteEntityStore
import co.tallato.domain.interactor.userphoto.UserPhotoResponse
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.userphoto.UserPhoto

interface UserPhotoRemoteEntityStore : RemoteEntityStore {
    suspend fun getUserPhoto(): Response<UserPhotoResponse>
    suspend fun setUserPhoto(userPhoto: UserPhoto): Response<UserPhotoResponse>
}
