/*
 * Serves the user's photo from the remote store when the network is available and from the local
 * store otherwise. Photos returned by the remote store are saved locally through saveUserPhoto, so
 * later offline reads can return the last remote result.
 */
package co.tallato.data.userphoto

import co.tallato.data.RepositoryImpl
import co.tallato.data.net.manager.NetworkManager
import co.tallato.data.userphoto.local.UserPhotoLocalEntityStore
import co.tallato.data.userphoto.remote.UserPhotoRemoteEntityStore
import co.tallato.domain.interactor.userphoto.UserPhotoResponse
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.userphoto.UserPhoto
import co.tallato.domain.repository.UserPhotoRepository

import timber.log.Timber

class UserPhotoRepositoryImpl(
    networkManager: NetworkManager,
    remoteStore: UserPhotoRemoteEntityStore,
    localStore: UserPhotoLocalEntityStore
) : RepositoryImpl<UserPhotoRemoteEntityStore, UserPhotoLocalEntityStore>(
    networkManager, remoteStore, localStore
), UserPhotoRepository {

    override suspend fun getUserPhoto(): Response<UserPhotoResponse> {
        // Offline, the local copy is returned as is, and the remote store is not tried.
        if (!networkManager.isNetworkAvailable()) {
            val localResponse = localStore.getUserPhoto()
            Timber.d("Fetching Photo only locally")
            return localResponse
        }
        val response = remoteStore.getUserPhoto()
        when {
            // Errors are checked first, so a response with both errors and a photo is not cached.
            response.errors.isNotEmpty() -> return response
            response.data == null -> return response
            else -> response.data?.userPhoto?.let { saveUserPhoto(it) }
        }
        // The remote response is returned even after caching, and the result of the local save is
        // dropped.
        return response
    }

    suspend fun saveUserPhoto(
        userPhoto: UserPhoto
    ): Response<UserPhotoResponse> = localStore.saveUserPhoto(userPhoto)

    /**
     * Returns the result of the local save, or the remote response when it carries no photo.
     */
    override suspend fun setUserPhoto(userPhoto: UserPhoto): Response<UserPhotoResponse> =
        remoteStore.setUserPhoto(userPhoto).run {
            // Unlike getUserPhoto, errors are not checked here, so any photo in the remote
            // response is saved.
            data?.userPhoto?.let { saveUserPhoto(it) } ?: this
        }

}
