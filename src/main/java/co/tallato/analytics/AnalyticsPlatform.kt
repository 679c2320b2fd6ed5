package co.tallato.analytics

import android.content.Context

/**
 * An analytics service the app reports its events to (AnalyticsPlatformsFactory builds one for each
 * build identifier of the configuration).
 */
interface AnalyticsPlatform {

    fun initialize(context: Context)

    fun logEvent(event: String, params: Map<String, Any?>)
}
