package co.tallato.sdk.network_impl

import co.tallato.sdk.BMError

/**
 * What a BMNetwork call reports, on the main thread: one of these methods per call.
 */
abstract class BaseNetworkRequestCallback {

    /** The call's data, for example a model.common.Data. */
    abstract fun onNetworkRequestSuccessWithResponse(response: Any)

    /** The call's data when it is a list. */
    abstract fun <T> onNetworkRequestSuccessWithResponse(list: ArrayList<T>)

    /** The call succeeded and has no data. */
    abstract fun onNetworkRequestSuccessfullyCompleted()

    /** The server could not be reached or its answer could not be read. */
    abstract fun onNetworkRequestSuccessWithUnexpectedError()

    /** The server answered with an error. */
    abstract fun onNetworkRequestSuccessWithError(error: BMError)

    /** The server refused the device's clock (error code 122). */
    abstract fun onNetworkRequestSuccessWithDeviceTimeError()
}
