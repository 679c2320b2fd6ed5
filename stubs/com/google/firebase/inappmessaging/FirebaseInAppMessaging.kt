// Stand-in for firebase-inappmessaging (not served): the app sets the component that shows the
// campaign messages. No campaigns reach the app here: a message handed to deliver() (tests) goes
// to the component that is set, as a campaign's would.
package com.google.firebase.inappmessaging

import com.google.firebase.inappmessaging.model.InAppMessage

class FirebaseInAppMessaging private constructor() {

    private var displayComponent: FirebaseInAppMessagingDisplay? = null

    fun setMessageDisplayComponent(component: FirebaseInAppMessagingDisplay?) {
        displayComponent = component
    }

    fun deliver(inAppMessage: InAppMessage, callbacks: FirebaseInAppMessagingDisplayCallbacks) {
        displayComponent?.displayMessage(inAppMessage, callbacks)
    }

    companion object {
        private val instance = FirebaseInAppMessaging()

        @JvmStatic
        fun getInstance(): FirebaseInAppMessaging = instance
    }
}

fun interface FirebaseInAppMessagingDisplay {
    fun displayMessage(inAppMessage: InAppMessage, callbacks: FirebaseInAppMessagingDisplayCallbacks)
}
