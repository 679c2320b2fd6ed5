// Stand-in for firebase-inappmessaging (not served): the callback the app reports a dismissal to.
package com.google.firebase.inappmessaging

interface FirebaseInAppMessagingDisplayCallbacks {
    enum class InAppMessagingDismissType { CLICK }

    fun messageDismissed(dismissType: InAppMessagingDismissType)
}
