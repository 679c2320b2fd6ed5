/*
 * Turns network callbacks into an online flag. onActive sets the current state directly, then
 * registers for networks with internet capability; the callbacks post later changes, and
 * onInactive unregisters.
 */
package co.tallato.widgets.util

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

import androidx.lifecycle.LiveData

/**
 * Whether the device is online: the state when first observed, then each change while observed.
 */
class ConnectivityLiveData(private val connectivityManager: ConnectivityManager) : LiveData<Boolean>() {

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = update(true)

        // Losing one network leaves the flag true while another active network is connected.
        override fun onLost(network: Network) = update(connectivityManager.activeNetworkInfo?.isConnected == true)
    }

    @Volatile
    private var posted: Boolean? = null

    private fun update(online: Boolean) {
        // Checks posted, not value, since postValue lands later on the main thread; repeated
        // callbacks post nothing.
        if (posted != online) {
            posted = online
            postValue(online)
        }
    }

    override fun onActive() {
        val online = connectivityManager.activeNetworkInfo?.isConnected == true
        posted = online
        if (value != online) value = online
        connectivityManager.registerNetworkCallback(
            NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), callback)
    }

    override fun onInactive() = connectivityManager.unregisterNetworkCallback(callback)
}
