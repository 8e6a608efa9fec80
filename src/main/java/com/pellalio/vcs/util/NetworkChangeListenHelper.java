/*
 * Wraps one default-network callback. registerNetworkCallback creates it and passes onAvailable to
 * the listener as true and onLost as false. hasRegistNetworkCallback reports whether a callback is
 * held, and release unregisters it and drops it.
 */
package com.pellalio.vcs.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

/** Tells its listener as the default network comes and goes. */
public class NetworkChangeListenHelper {

    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;

    public void registerNetworkCallback(Context context, NetworkChangeListener listener) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                listener.onNetworkChange(true);
            }

            @Override
            public void onLost(Network network) {
                listener.onNetworkChange(false);
            }
        };
        // Only the default network is tracked, so a switch, for example from Wi-Fi to mobile data,
        // shows up through onAvailable for the new network.
        connectivityManager.registerDefaultNetworkCallback(networkCallback);
    }

    public boolean hasRegistNetworkCallback() {
        return networkCallback != null;
    }

    public void release() {
        // Does nothing before registration or after an earlier release; clearing the field makes
        // hasRegistNetworkCallback return false again.
        if (networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
    }

    public interface NetworkChangeListener {
        void onNetworkChange(boolean isConnected);
    }
}
