/*
 * Gives the device's last known position without asking for a new fix, preferring the GPS provider
 * and falling back to the network provider.
 */
package co.tallato.sdk

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat

object GPSTracker {

    /** The device's last known location, or null without one or without the location permission. */
    @JvmStatic
    @SuppressLint("MissingPermission")
    fun getLocation(activity: Activity): Location? {
        // Only the fine-location grant is checked, so an app granted just coarse location gets
        // null. The check also keeps getLastKnownLocation from throwing a SecurityException.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null
        }
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            ?: manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
    }
}
