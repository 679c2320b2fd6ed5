/*
 * Supplies positions from the Google Play fused location provider as a single, lazily created
 * LocationService tied to the application context. A last-known-location callback yields a
 * position or null. Each search first tries the cached last location, then registers for
 * high-accuracy updates when that is not enough or periodic updates are wanted. Updates reach the
 * search through a weakly referencing forwarder and are reported via notifyFound, notifyAvailable
 * and notifyUnavailable. Cancellation and the start-up completion listener share one lock, so
 * updates are not requested once cancelled.
 */
package de.talnolor.platform;

import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

import de.talnolor.positioning.AndroidGeoPositioning;
import de.talnolor.positioning.ILocationServiceListener;
import de.talnolor.positioning.LocationService;
import de.talnolor.positioning.request.LocationServiceRequest;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * LocationService implementation that delegates to Fused Google Location API
 */
class FusedGoogleLocationService extends LocationService {

    private static FusedGoogleLocationService instance = null;
    private FusedLocationProviderClient fusedLocationProviderClient;

    private FusedGoogleLocationService(Context ctx) {
        super(ctx);
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(ctx);
    }

    /**
     * The application context is taken before locking, so the singleton never retains a
     * short-lived Activity. The first caller's context builds the instance and later callers get
     * that same one.
     */
    static FusedGoogleLocationService getInstance(Context c) {
        final Context ctx = c.getApplicationContext();
        synchronized (FusedGoogleLocationService.class) {
            if (instance == null)
                instance = new FusedGoogleLocationService(ctx);
        }
        return instance;
    }

    @Override
    protected CancellableLastLocationCallback createLastLocationCallback(LastLocationCallback cb) {
        return new CancellableLastLocationCallback(cb) {
            @Override
            public void run() {
                // isConnected always returns true here, so only a missing location permission
                // gives an immediate null result.
                if (!isConnected() || !isLocationPermissionGranted()) {
                    set(null);
                    return;
                }

                Task<Location> task = fusedLocationProviderClient.getLastLocation();
                // A failed task and a provider with no cached location both produce null.
                task.addOnCompleteListener((@NonNull Task<Location> completedTask) -> {
                    set(completedTask.isSuccessful() && completedTask.getResult() != null ? new AndroidGeoPositioning(completedTask.getResult()) : null);
                });
            }
        };
    }

    @Override
    protected LocationServiceSearch search(LocationServiceRequest request) {
        return new FusedGoogleLocationServiceSearch(request);
    }

    @Override
    protected boolean isConnected() {
        return true;
    }

    /**
     * The provider client holds this forwarder, not the search's own callback, so a registration
     * alone does not keep a search reachable. After the target is collected, results are silently
     * dropped.
     */
    private static class WeakLocationCallback extends LocationCallback {
        private final WeakReference<LocationCallback> reference;

        WeakLocationCallback(LocationCallback callback) {
            reference = new WeakReference<>(callback);
        }

        @Override
        public void onLocationResult(LocationResult locationResult) {
            LocationCallback callback = reference.get();
            if (callback != null) {
                callback.onLocationResult(locationResult);
            }
        }

        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            LocationCallback callback = reference.get();
            if (callback != null) {
                callback.onLocationAvailability(locationAvailability);
            }
        }
    }

    private class FusedGoogleLocationServiceSearch extends LocationServiceSearch {

        private final AtomicBoolean isCancelled = new AtomicBoolean(false);
        private LocationCallback locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                if (locationResult.getLastLocation() != null)
                    notifyFound(new AndroidGeoPositioning(locationResult.getLastLocation()));
            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                super.onLocationAvailability(locationAvailability);
                if (!locationAvailability.isLocationAvailable()) {
                    // The flag passed is true when device location services are switched off,
                    // which distinguishes that case from a temporary lack of a fix.
                    notifyUnavailable(!isLocationServiceEnabled());
                } else {
                    notifyAvailable();
                }
            }
        };
        /**
         * This is the object registered with and removed from the client. The strong reference in
         * locationCallback keeps the target alive only as long as the search itself.
         */
        private LocationCallback locationCallbackWeak = new WeakLocationCallback(locationCallback);
        private LocationRequest locationRequest;

        FusedGoogleLocationServiceSearch(LocationServiceRequest request) {
            super(FusedGoogleLocationService.this, request);
            locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // For example, an interval of 5000 makes updates arrive about every 5 s at most. An
            // interval of 0 falls back to a 3000 ms interval with 1000 ms as the fastest.
            if (request.getInterval() > 0) {
                locationRequest.setInterval(request.getInterval());
                locationRequest.setFastestInterval(request.getInterval());
            } else {
                locationRequest.setInterval(3000);
                locationRequest.setFastestInterval(1000);
            }
        }

        @Override
        public void start() {
            // The same lock guards the completion listener and cancel(), so the cancelled check
            // and the update request run as one step.
            synchronized (isCancelled) {
                isCancelled.set(false);
                Task<Location> task = fusedLocationProviderClient.getLastLocation();
                task.addOnCompleteListener(completedTask -> {
                    synchronized (isCancelled) {
                        if (!isCancelled.get()) {
                            // Updates are requested when there is no usable last location, when
                            // notifyFound returns false, or when a periodic interval was asked
                            // for. With interval 0 and an accepted last location, the search ends
                            // after one fix.
                            if (!completedTask.isSuccessful() || completedTask.getResult() == null || !notifyFound(new AndroidGeoPositioning(completedTask.getResult())) || request.getInterval() > 0)
                                fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallbackWeak, null);
                        }
                    }
                });
                // On failure the completion listener above also runs, so updates are still
                // requested alongside this error report.
                task.addOnFailureListener(e -> {
                    if (!isLocationServiceEnabled()) {
                        notifyError(ILocationServiceListener.ErrorType.ERR_NO_PROVIDER);
                    } else
                        notifyError(ILocationServiceListener.ErrorType.ERR_NOT_AVAILABLE);
                });
            }
        }

        @Override
        public void cancel() {
            // Setting the flag under the lock means a later completion of the last-location task
            // sees the cancellation and does not re-register updates.
            synchronized (isCancelled) {
                isCancelled.set(true);
                fusedLocationProviderClient.removeLocationUpdates(locationCallbackWeak);
            }
        }
    }
}
