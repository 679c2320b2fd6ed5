/*
 * Replaces, under Robolectric, the Play services availability check, the fused location client and
 * the settings client with shadow classes that carry fused location calls over to the platform
 * LocationManager's GPS provider. A test enables them through @Config shadows together with
 * instrumentedPackages for the two gms packages. FusedProvider wraps each LocationCallback in a
 * LocationListener and keeps the pair in a map, so removeLocationUpdates can unregister the same
 * listener. Each call answers with a Task that is already complete, so callers' listeners run
 * without any waiting.
 */
package de.talnolor

import android.app.Activity
import android.content.Context
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Host stand-in (test code): Robolectric's host has no Google Play services, whose fused location
 * provider a device asks. Installed as Robolectric shadows (with com.google.android.gms.common and
 * com.google.android.gms.location instrumented), the services count as present and the fused
 * provider answers from Android's LocationManager, whose positions a test sets through
 * Robolectric's ShadowLocationManager; the location settings count as on.
 */
object FusedLocationStandIn {

    /**
     * Reports SUCCESS for any context, so code that checks availability goes on to use the fused
     * provider.
     */
    @Implements(GoogleApiAvailability::class)
    class PlayServices {
        @Implementation
        fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
    }

    @Implements(FusedLocationProviderClient::class)
    class FusedProvider {
        /**
         * Set by the shadow constructors from the context's location service.
         */
        private lateinit var manager: LocationManager
        /**
         * Keyed by the caller's callback, so removal can find the platform listener made for it.
         */
        private val listeners = mutableMapOf<LocationCallback, LocationListener>()

        @Implementation
        fun __constructor__(context: Context) {
            manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        }

        @Implementation
        fun __constructor__(activity: Activity) = __constructor__(activity as Context)

        /**
         * A completed task holding the GPS provider's last known location, which is null if no
         * position has been set.
         */
        @Implementation
        fun getLastLocation(): Task<android.location.Location> =
            Tasks.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER))

        @Implementation
        fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void> {
            // Each platform fix reaches the callback as a LocationResult holding that single
            // location.
            val listener = LocationListener { callback.onLocationResult(LocationResult.create(listOf(it))) }
            listeners[callback] = listener
            // The request's interval is used as the minimum time and 0 as the minimum distance, so
            // every simulated fix spaced at least that far apart is delivered, on the caller's
            // looper or else on the main looper.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0f, listener,
                looper ?: Looper.getMainLooper())
            return Tasks.forResult(null)
        }

        @Implementation
        fun removeLocationUpdates(callback: LocationCallback): Task<Void> {
            // A callback that was never registered is ignored.
            listeners.remove(callback)?.let { manager.removeUpdates(it) }
            return Tasks.forResult(null)
        }
    }

    @Implements(SettingsClient::class)
    class LocationSettings {
        @Implementation
        fun __constructor__(activity: Activity) {}

        /**
         * The settings check always answers with success, so the location settings count as on.
         */
        @Implementation
        fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> =
            Tasks.forResult(LocationSettingsResponse().apply { setResult(LocationSettingsResult(Status.RESULT_SUCCESS)) })
    }
}
