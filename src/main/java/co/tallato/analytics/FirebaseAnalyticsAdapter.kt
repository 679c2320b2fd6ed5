/*
 * Turns each event's map into a Bundle for the FirebaseAnalytics instance that initialize fetches;
 * before initialize runs, the safe call drops events.
 */
package co.tallato.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Reports the app's events to Firebase Analytics; values without a value are left out.
 */
class FirebaseAnalyticsAdapter : AnalyticsPlatform {

    private var firebaseAnalytics: FirebaseAnalytics? = null

    override fun initialize(context: Context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    override fun logEvent(event: String, params: Map<String, Any?>) {
        val bundle = Bundle()
        // Ints and Booleans become longs, with true as 1 and false as 0; types not listed go in as
        // their toString text.
        params.forEach { (key, value) ->
            when (value) {
                is Int -> bundle.putLong(key, value.toLong())
                is Long -> bundle.putLong(key, value)
                is Double -> bundle.putDouble(key, value)
                is Boolean -> bundle.putLong(key, if (value) 1L else 0L)
                // A null entry adds no key.
                null -> Unit
                else -> bundle.putString(key, value.toString())
            }
        }
        firebaseAnalytics?.logEvent(event, bundle)
    }
}
