// Stand-in for the trip-planner library's push message handler (the library is absent): the
// library's own alerts can't be shown without it, so a message is kept in `received` and reported
// processed.
package de.talnolor.notification.messaging

import android.content.Context

class PushMessageHandler(private val context: Context, private val listener: PushMessageProcessingListener) {

    fun onMessage(data: Map<String, String>) {
        received.add(data)
        listener.onSuccess()
    }

    companion object {
        /** The messages handed over, oldest first. */
        @JvmField
        val received: MutableList<Map<String, String>> = mutableListOf()
    }
}
