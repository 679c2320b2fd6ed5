// Stand-in for Firebase Analytics (not served): an event is written to the log under the tag
// "FA", as the service's debug logging does, and goes nowhere else.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    fun logEvent(name: String, params: Bundle?) {
        Log.v(TAG, "Logging event: name=$name, params=$params")
    }

    companion object {
        const val TAG = "FA"
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
