// Stand-in for the Hubble analytics SDK (not served): nothing is sent anywhere; events, page
// visits and the common parameters are written to the log, and the device id is a random id
// kept in the app's preferences.
package com.cyvolio.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class HubbleAgent {

    private static final String TAG = "HubbleAgent";
    private static final String PREFS = "hubble_agent";
    private static final String KEY_DEVICE_ID = "device_id";

    private static final Map<String, String> commonParams = new HashMap<String, String>();
    private static final Map<String, Long> pageStarts = new HashMap<String, Long>();

    public static synchronized void setSpecialCommonParams(Map<String, String> params) {
        if (params != null) {
            commonParams.putAll(params);
        }
    }

    public static synchronized void onEvent(String event, Map<String, String> params) {
        Map<String, String> all = new HashMap<String, String>(commonParams);
        if (params != null) {
            all.putAll(params);
        }
        Log.i(TAG, "event " + event + " " + all);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "pause " + context.getClass().getName());
    }

    public static synchronized void onPageStart(String page) {
        pageStarts.put(page, System.currentTimeMillis());
    }

    public static synchronized void onPageEnd(String page) {
        Long start = pageStarts.remove(page);
        if (start != null) {
            Log.i(TAG, "page " + page + " " + (System.currentTimeMillis() - start) + " ms");
        }
    }

    public static synchronized String getHubbleDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }
}
