/*
 * Tells whether the device has an active, connected network, asking the system
 * ConnectivityManager; repositories receive it in their constructor.
 */
package co.tallato.data.net.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import javax.inject.Inject;

public class NetworkManager {
    private final Context context;

    @Inject
    public NetworkManager(Context context) {
        this.context = context;
    }

    @SuppressWarnings("deprecation")
    public boolean isNetworkAvailable() {
        // A missing service or no active network both count as offline.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager == null ? null : manager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
