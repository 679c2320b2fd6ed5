package co.tallato.sdk

import rx.Subscription

/**
 * A running store search (BMNetwork.postEntityFilter); its callback hears nothing after unSubscribe.
 */
class PostEntityFilter(private val subscription: Subscription) {

    fun unSubscribe() = subscription.unsubscribe()
}
