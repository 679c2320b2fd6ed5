// Stand-in for the trip-planner library's LocationService (the library is absent): the base that
// FusedGoogleLocationService fills in. The library asks for the last position and starts searches
// through it; the checks of permission and location settings are Android's.
package de.talnolor.positioning;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import de.talnolor.positioning.request.LocationServiceRequest;

/**
 * A subclass supplies the callback or search object, and the base runs or starts it at once and
 * hands it back for cancelling. Once cancelled, a last-location callback drops any later result.
 * Each search event goes straight to the request's listener. Either fine or coarse permission
 * counts as granted, and the location service counts as enabled when either the GPS or the network
 * provider is on.
 */
public abstract class LocationService {

    protected final Context context;

    protected LocationService(Context context) {
        this.context = context;
    }

    protected abstract CancellableLastLocationCallback createLastLocationCallback(LastLocationCallback callback);

    protected abstract LocationServiceSearch search(LocationServiceRequest request);

    protected abstract boolean isConnected();

    /** Starts looking up the last known position; the returned callback can be cancelled. */
    public CancellableLastLocationCallback getLastLocation(LastLocationCallback callback) {
        CancellableLastLocationCallback lastLocation = createLastLocationCallback(callback);
        lastLocation.run();
        return lastLocation;
    }

    /** Starts a search for the request's listener; cancel() stops it. */
    public LocationServiceSearch startSearch(LocationServiceRequest request) {
        LocationServiceSearch search = search(request);
        search.start();
        return search;
    }

    protected boolean isLocationPermissionGranted() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    protected boolean isLocationServiceEnabled() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public interface LastLocationCallback {
        /** The last known position, or null when there is none. */
        void onLastLocation(AndroidGeoPositioning position);
    }

    public abstract static class CancellableLastLocationCallback implements Runnable {
        private final LastLocationCallback callback;
        private volatile boolean cancelled;

        protected CancellableLastLocationCallback(LastLocationCallback callback) {
            this.callback = callback;
        }

        public void cancel() {
            cancelled = true;
        }

        protected void set(AndroidGeoPositioning position) {
            if (!cancelled) {
                callback.onLastLocation(position);
            }
        }
    }

    public abstract static class LocationServiceSearch {
        protected final LocationService service;
        protected final LocationServiceRequest request;

        protected LocationServiceSearch(LocationService service, LocationServiceRequest request) {
            this.service = service;
            this.request = request;
        }

        public abstract void start();

        public abstract void cancel();

        protected boolean notifyFound(AndroidGeoPositioning position) {
            return request.getListener().onLocationFound(position);
        }

        protected void notifyUnavailable(boolean servicesDisabled) {
            request.getListener().onLocationUnavailable(servicesDisabled);
        }

        protected void notifyAvailable() {
            request.getListener().onLocationAvailable();
        }

        protected void notifyError(ILocationServiceListener.ErrorType errorType) {
            request.getListener().onLocationError(errorType);
        }
    }
}
