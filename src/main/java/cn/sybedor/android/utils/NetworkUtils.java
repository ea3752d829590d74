package cn.sybedor.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The state of the network connection: connected, Wi-Fi or mobile, roaming, and whether a job
 * may use it given whether it may use a mobile network and whether it may roam.
 */
public final class NetworkUtils {

    /** No connection. */
    public static final int TYPE_NONE = 0;
    /** A Wi-Fi (or other non-mobile) connection. */
    public static final int TYPE_WIFI = 1;
    /** A mobile connection. */
    public static final int TYPE_MOBILE = 2;

    private NetworkUtils() {
    }

    private static NetworkInfo getActiveInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isConnected(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected() && isMobileType(info.getType());
    }

    private static boolean isMobileType(int type) {
        return type == ConnectivityManager.TYPE_MOBILE
                || type == ConnectivityManager.TYPE_MOBILE_DUN
                || type == ConnectivityManager.TYPE_MOBILE_HIPRI
                || type == ConnectivityManager.TYPE_MOBILE_MMS
                || type == ConnectivityManager.TYPE_MOBILE_SUPL;
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected() && !isMobileType(info.getType());
    }

    public static boolean isRoaming(Context context) {
        NetworkInfo info = getActiveInfo(context);
        if (info != null && info.isRoaming()) {
            return true;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm != null && isMobileNetwork(context) && tm.isNetworkRoaming();
        } catch (SecurityException e) {
            return false;
        }
    }

    /** TYPE_NONE, TYPE_WIFI or TYPE_MOBILE. */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveInfo(context);
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        return isMobileType(info.getType()) ? TYPE_MOBILE : TYPE_WIFI;
    }

    /**
     * Whether a job may use the current connection: any non-mobile connection may be used; a
     * mobile one only when mobile is allowed, and while roaming only when roaming is allowed too.
     */
    public static boolean isAllowed(Context context, boolean mobile, boolean roaming) {
        int type = getNetworkType(context);
        if (type == TYPE_NONE) {
            return false;
        }
        if (type == TYPE_WIFI) {
            return true;
        }
        if (!mobile) {
            return false;
        }
        return roaming || !isRoaming(context);
    }

    public static boolean isNetworkAllowed(Context context, boolean mobile, boolean roaming) {
        return isAllowed(context, mobile, roaming);
    }

    public static boolean isNetworkAvailable(Context context, boolean mobile, boolean roaming) {
        return isAllowed(context, mobile, roaming);
    }

    public static boolean isWifiConnected(Context context, boolean mobile, boolean roaming) {
        return isAllowed(context, mobile, roaming);
    }

    public static boolean isConnected(Context context, boolean mobile, boolean roaming) {
        return isAllowed(context, mobile, roaming);
    }
}
