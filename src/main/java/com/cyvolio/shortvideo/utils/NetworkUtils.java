package com.cyvolio.shortvideo.utils;

import android.content.Context;

import com.cyvolio.shortvideo.common.utils.NetworkUtils2;

/**
 * Connectivity checks of the feed and publish screens; the work is done by {@link NetworkUtils2}.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils2.isNetworkAvailable(context);
    }

    public static boolean isMobileNetwork(Context context) {
        return NetworkUtils2.isMobileNetwork(context);
    }

    public static boolean isWifi(Context context) {
        return NetworkUtils2.isWifi(context);
    }

    public static boolean isWifiConnected(Context context) {
        return NetworkUtils2.isWifi(context);
    }
}
