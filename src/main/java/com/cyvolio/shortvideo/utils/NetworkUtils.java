package com.cyvolio.shortvideo.utils;

import android.content.Context;

import com.cyvolio.shortvideo.common.utils.ConnectivityUtils;

/**
 * Connectivity checks of the feed and publish screens; the work is done by {@link ConnectivityUtils}.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return ConnectivityUtils.isNetworkAvailable(context);
    }

    public static boolean isMobileNetwork(Context context) {
        return ConnectivityUtils.isMobileNetwork(context);
    }

    public static boolean isWifi(Context context) {
        return ConnectivityUtils.isWifi(context);
    }

    public static boolean isWifiConnected(Context context) {
        return ConnectivityUtils.isWifi(context);
    }
}
