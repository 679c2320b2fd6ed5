/*
 * Requests periodic high-accuracy location updates for a fragment's activity through Google Play
 * services. startLocationUpdates removes any earlier registration, rebuilds the request and checks
 * the device's location settings. Only when the check succeeds does it register the stored
 * callback; when the settings need changing, it asks the fragment to show the system resolution
 * dialog. One callback and one client are kept for all callers, so starting again replaces the
 * previous registration, and stopLocationUpdates removes it. openSettings is a separate path that
 * sends the user to this app's settings screen.
 */
package co.tallato.incomm

import android.content.Intent
import android.content.IntentSender
import android.net.Uri
import android.os.Looper
import android.provider.Settings

import androidx.fragment.app.Fragment

import co.tallato.widgets.util.showMaterialDialog

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener

import org.octa.tallato.R

import timber.log.Timber

object LocationUtil {

    private var locationCallback: LocationCallback? = null
    private lateinit var locationRequest: LocationRequest
    private lateinit var locationSettingsRequest: LocationSettingsRequest
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var settingsClient: SettingsClient

    /**
     * Stores the callback and builds a request for updates every 60000 ms, which is once a minute,
     * with no faster delivery accepted. It also builds the settings request used to check that the
     * device can serve this request.
     */
    fun init(callback: LocationCallback?) {
        this.locationCallback = callback
        locationRequest = LocationRequest().apply {
            interval = 60000
            fastestInterval = 60000
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
        locationSettingsRequest = LocationSettingsRequest.Builder().run {
            addLocationRequest(locationRequest)
            build()
        }
    }

    /**
     * Does nothing when the fragment or its context is null. The positive button opens the
     * application details settings for the package named in the URI, and the negative button only
     * closes the dialog.
     */
    fun openSettings(fragment: Fragment?) {
        fragment?.context?.let {
            showMaterialDialog(
                context = it,
                title = R.string.dialog_title_location_service_disabled,
                message = R.string.dialog_message_location_service_disabled,
                positiveButtonText = R.string.location_service_setting_dialog_positive_title,
                negativeButtonText = R.string.location_service_setting_dialog_negative_title,
                onPos = { _, _ ->
                    fragment.startActivity(
                        Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:org.octa.tallato")
                        )
                    )
                },
                onNeg = { dialog, _ -> dialog.dismiss() }
            )
        }
    }

    fun startLocationUpdates(fragment: Fragment?, requestCode: Int, callback: LocationCallback?) {
        // Runs before init replaces the stored callback, so the old callback is removed from the
        // client first. On the very first call the callback is still null, so the client is not
        // touched.
        stopLocationUpdates()
        fragment?.activity?.let {
            init(callback)
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(it)
            settingsClient = LocationServices.getSettingsClient(it)
            settingsClient.checkLocationSettings(locationSettingsRequest)
                ?.addOnSuccessListener(it, OnSuccessListener<LocationSettingsResponse> {
                    // Updates are delivered on the looper of the thread running this listener;
                    // with no callback or no looper, nothing is registered.
                    locationCallback?.let { callback ->
                        Looper.myLooper()?.let { looper ->
                            fusedLocationClient.requestLocationUpdates(
                                locationRequest, callback,
                                looper
                            )
                        }
                    }
                })
                ?.addOnFailureListener(it, OnFailureListener { exception ->
                    when ((exception as ApiException).statusCode) {
                        LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                            try {
                                // The result arrives in the fragment's onActivityResult under
                                // requestCode, after the user accepts or declines the change.
                                fragment.startIntentSenderForResult(
                                    (exception as ResolvableApiException).resolution.intentSender,
                                    requestCode, null, 0, 0, 0, null
                                )
                            } catch (sendEx: IntentSender.SendIntentException) {
                                Timber.tag("Location").i("PendingIntent unable to execute request.")
                            }
                        }
                        // This status is only logged, and any other status code is ignored.
                        LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                            val errorMessage = "Location settings are inadequate, and cannot be fixed here. Fix in Settings."
                            Timber.tag("Location").e(errorMessage)
                        }
                    }
                })
        }
    }

    fun stopLocationUpdates() {
        // Runs only when a callback has been stored; whether the removal succeeds or fails is
        // reported later, through logs only.
        locationCallback?.let {
            fusedLocationClient.removeLocationUpdates(it)
                .addOnFailureListener {
                    Timber.tag("Location").e("Location updates failed with exception " + it.localizedMessage)
                }.addOnSuccessListener {
                    Timber.tag("Location").e("Location updates Stopped Success")
                }
            Timber.tag("Location").e("Location updates stopped")
        }
    }

}
