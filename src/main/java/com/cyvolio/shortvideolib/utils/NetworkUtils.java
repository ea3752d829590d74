package com.cyvolio.shortvideolib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity questions the publishing and music screens ask before they go to the network.
 */
public class NetworkUtils {

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * True when a network is connected (or connecting) and can carry data.
     */
    public static boolean hasInternet(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * True when the active connection is a mobile (cellular) one, so the user may pay for traffic.
     */
    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
