/*
 * Provides the Google Play Services flavour of PlatformKit. It reports the installed Play Services
 * version and gives the fused location service only when Play Services report themselves
 * available. It also supplies Play Store URL prefixes, a store review entry point and the message
 * resource shown when locating fails.
 */
package de.talnolor.platform

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

import de.talnolor.positioning.LocationService

/**
 * GMS-variant of the PlatformKit.
 */
class PlatformKitImpl : PlatformKit() {

    override val platform: Platform
        get() = Platform.GOOGLE

    override fun getServicesVersion(context: Context): String {
        // Stays "missing" when the package is not installed, because NameNotFoundException is
        // caught and ignored.
        var version = "missing"
        try {
            val packageInfo = context.packageManager.getPackageInfo("com.google.android.gms", 0)
            // For example, versionName 21.0 with versionCode 210 gives "21.0 (Code: 210)".
            version = packageInfo.versionName + " (Code: " + packageInfo.versionCode + ")"
        } catch (e: PackageManager.NameNotFoundException) {
            // muted
        }

        return version
    }

    override fun getServicesVersionPrefix(context: Context, localize: Boolean): String {
        return getLocalizedString(context, R.string.haf_settings_info_play_services, localize)
    }

    override fun getLocationService(context: Context): LocationService? {
        val result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
        // Any status other than SUCCESS, such as missing, disabled or outdated services, returns
        // null, so callers must handle having no location service.
        return if (result == ConnectionResult.SUCCESS) FusedGoogleLocationService.getInstance(context) else null
    }

    /**
     * Opens the store entry for this app's own package, passing true to openStoreForApp.
     */
    override fun openStoreReview(activity: Activity) = openStoreForApp(activity, activity.packageName, true)

    /**
     * Both prefixes end in "id=" so a package name can be appended directly.
     */
    override val storeAppUrl: String = "market://details?id="

    override val storeWebUrl: String = "https://play.google.com/store/apps/details?id="

    override val locationServiceErrorMessageId: Int = R.string.haf_error_current_position_show_settings
}
