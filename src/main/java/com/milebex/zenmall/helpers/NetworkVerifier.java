/*
 * Checks whether the device currently has a connected network, using the system connectivity
 * service.
 */
package com.milebex.zenmall.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkVerifier {

    /**
     * True when there is an active, connected network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null result means there is no active network, and a network that is still connecting
        // also counts as unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }
}
