/*
 * Reports whether the active network uses Wi-Fi, returning false when there is no active network
 * or its capabilities are unknown.
 */
package com.fenrivik.philippinesnews.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public class NetworkUtils {
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        if (network == null)
            return false;
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
        // A network with several transports, such as Wi-Fi under a VPN, still counts as long as
        // Wi-Fi is among them.
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }
}
