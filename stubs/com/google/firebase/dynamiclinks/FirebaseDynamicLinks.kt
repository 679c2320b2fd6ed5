// Stand-in for Firebase Dynamic Links (firebase-dynamic-links): only the members the app calls.
// Resolving a dynamic link goes through Google Play services, which this host lacks; here the
// address the app is opened with is itself the deep link it carries.
package com.google.firebase.dynamiclinks

import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseDynamicLinks private constructor() {

    /** The link the intent opens; a null result when it opens none. */
    fun getDynamicLink(intent: Intent): Task<PendingDynamicLinkData?> =
        Tasks.forResult(intent.data?.let { PendingDynamicLinkData(it) })

    companion object {
        private val instance = FirebaseDynamicLinks()

        @JvmStatic
        fun getInstance(): FirebaseDynamicLinks = instance
    }
}
