package co.tallato.sdk.network_impl

import rx.subjects.PublishSubject
import javax.inject.Inject

/**
 * The SDK's server calls that a screen stops when it goes away.
 */
class BMNetwork @Inject constructor() {

    /** Stops the user refresh that TallatoSDK.updateUserInfoDatabase() started, if one is running. */
    fun cancelGetUser() = getUserCancellations.onNext(Unit)

    companion object {
        /** Emits on each cancelGetUser(); a user refresh ends there. */
        @JvmField
        val getUserCancellations: PublishSubject<Unit> = PublishSubject.create()
    }
}
