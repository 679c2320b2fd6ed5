// Stand-in for the trip-planner library's push listener (the library is absent).
package de.talnolor.notification.messaging

interface PushMessageProcessingListener {
    fun onSuccess()
    fun onError()
}
