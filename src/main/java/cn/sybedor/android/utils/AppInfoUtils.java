package cn.sybedor.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.UUID;

/**
 * Reads facts about the app (name, version, channel) and the device (model, SDK, screen, operator,
 * a device id). A fact that can't be read gives null. Phone identifiers the app may not read
 * (IMEI, IMSI, number) give null too.
 */
public final class AppInfoUtils {

    private static final String PREF_NAME = "app_info";
    private static final String PREF_DEVICE_ID = "device_id";
    /** The meta-data of the application that names the distribution channel. */
    private static final String META_CHANNEL = "CHANNEL";

    private AppInfoUtils() {
    }

    public static String getInfo(Context context, AppInfoKey key) {
        try {
            switch (key) {
            case APP_NAME: {
                ApplicationInfo ai = context.getApplicationInfo();
                CharSequence label = ai.loadLabel(context.getPackageManager());
                return label == null ? null : label.toString();
            }
            case APP_VERSION:
                return getPackageInfo(context).versionName;
            case APP_VERSION_CODE:
                return String.valueOf(getPackageInfo(context).versionCode);
            case CHANNEL: {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle meta = ai.metaData;
                Object channel = meta == null ? null : meta.get(META_CHANNEL);
                return channel == null ? null : String.valueOf(channel);
            }
            case DEVICE_ID:
                return getDeviceId(context);
            case DEVICE_MODEL:
                return Build.MODEL;
            case SDK_VERSION:
                return String.valueOf(Build.VERSION.SDK_INT);
            case SCREEN_SIZE: {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                return dm.widthPixels + "x" + dm.heightPixels;
            }
            case OPERATORS: {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                return tm == null ? null : tm.getNetworkOperatorName();
            }
            case PHONE_IMEI:
            case PHONE_IMSI:
            case PHONE_NUMBER:
            default:
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppInfo(Context context, AppInfoKey key) {
        return getInfo(context, key);
    }

    public static String getValue(Context context, AppInfoKey key) {
        return getInfo(context, key);
    }

    private static PackageInfo getPackageInfo(Context context)
            throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /** A random id made on first use and kept in the app's preferences. */
    private static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(PREF_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(PREF_DEVICE_ID, id).commit();
        }
        return id;
    }
}
