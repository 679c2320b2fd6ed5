/*
 * Reads and uploads the account photo through the coroutine Overture API held by
 * OvertureRestApiStore. The Rx API is taken only to pass it to that base class.
 */
package co.tallato.data.userphoto.remote

import android.app.Application
import co.tallato.data.net.CoroutineOvertureApi
import co.tallato.data.net.OvertureRestApi
import co.tallato.data.net.store.OvertureRestApiStore
import co.tallato.domain.interactor.userphoto.UserPhotoResponse
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.userphoto.UserPhoto

class UserPhotoRemoteEntityStoreImpl(application: Application, overtureRestApi: OvertureRestApi,
                                     coroutineOvertureApi: CoroutineOvertureApi) :
    OvertureRestApiStore(application, overtureRestApi, coroutineOvertureApi), UserPhotoRemoteEntityStore {

    override suspend fun getUserPhoto(): Response<UserPhotoResponse> = coroutineOvertureApi.getUserPhoto()

    /**
     * Sends the photo object as given. This store does not touch the local photo cache.
     */
    override suspend fun setUserPhoto(userPhoto: UserPhoto): Response<UserPhotoResponse> = coroutineOvertureApi.setUserPhoto(userPhoto)
}
