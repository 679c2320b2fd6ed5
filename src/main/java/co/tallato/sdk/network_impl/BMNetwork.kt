package co.tallato.sdk.network_impl

import co.tallato.data.net.OvertureRestApi
import co.tallato.sdk.BMError
import co.tallato.sdk.PostEntityFilter
import co.tallato.sdk.post_body.PostSearch
import retrofit2.HttpException
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject
import javax.inject.Inject
import co.tallato.domain.model.common.BMError as ServerError

/**
 * The SDK's server calls that a screen stops when it goes away.
 */
class BMNetwork @Inject constructor(private val overtureRestApi: OvertureRestApi) {

    /** Stops the user refresh that TallatoSDK.updateUserInfoDatabase() started, if one is running. */
    fun cancelGetUser() = getUserCancellations.onNext(Unit)

    /**
     * Searches the store's products; the callback gets the answer's model.common.Data
     * (entityResults, appliedFilters) or the error, on the main thread.
     */
    fun postEntityFilter(postSearch: PostSearch, callback: BaseNetworkRequestCallback): PostEntityFilter =
        PostEntityFilter(overtureRestApi.postEntityFilter(postSearch)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response -> callback.onNetworkRequestSuccessWithResponse(response.data) }, { error ->
                if (error !is HttpException) {
                    callback.onNetworkRequestSuccessWithUnexpectedError()
                } else {
                    val code = ServerError.fromThrowable(error).code
                    if (code == DEVICE_TIME_ERROR) callback.onNetworkRequestSuccessWithDeviceTimeError()
                    else callback.onNetworkRequestSuccessWithError(BMError(code))
                }
            }))

    companion object {
        /** Emits on each cancelGetUser(); a user refresh ends there. */
        @JvmField
        val getUserCancellations: PublishSubject<Unit> = PublishSubject.create()

        /** The server's code for a device clock too far from its own. */
        private const val DEVICE_TIME_ERROR = 122
    }
}
