// Stand-in for the trip-planner library's PlatformKit (the library is absent): the base that
// PlatformKitImpl fills in for Google Play services.
package de.talnolor.platform

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import de.talnolor.positioning.LocationService
import java.util.Locale

abstract class PlatformKit {

    abstract val platform: Platform

    abstract fun getServicesVersion(context: Context): String

    abstract fun getServicesVersionPrefix(context: Context, localize: Boolean): String

    abstract fun getLocationService(context: Context): LocationService?

    abstract fun openStoreReview(activity: Activity)

    abstract val storeAppUrl: String

    abstract val storeWebUrl: String

    abstract val locationServiceErrorMessageId: Int

    /** The string in the app's language, or in English when [localize] is false. */
    protected fun getLocalizedString(context: Context, resId: Int, localize: Boolean): String {
        if (localize) return context.getString(resId)
        val english = Configuration(context.resources.configuration).apply { setLocale(Locale.ENGLISH) }
        return context.createConfigurationContext(english).getString(resId)
    }

    /** Opens the store's page of [packageName] in the store app, or on the web without one. */
    fun openStoreForApp(activity: Activity, packageName: String, review: Boolean) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(storeAppUrl + packageName)))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(storeWebUrl + packageName)))
        }
    }
}
