/*
 * Static entry point that forwards analytics events, and activity pause and resume calls, to the
 * report callback held by the SDK singleton. Every event path ends in onEvent(String, Map), which
 * stamps SDK and ST version entries on the map before handing it to the callback. When no callback
 * is registered, events and lifecycle calls are dropped without error.
 */
package com.cyvolio.shortvideolib.hubble;

import android.content.Context;

import com.cyvolio.shortvideolib.XunleiReportCallback;
import com.cyvolio.shortvideolib.XunleiShortVideoSdkImpl;
import com.cyvolio.shortvideolib.hubble.data.HubbleData;

import java.util.HashMap;
import java.util.Map;

public class Hubble {
    private static String KEY_SDK_VERSION = "SDKVersion";
    private static final String KEY_ST_VERSION = "STVersion";
    private static String LOG_TAG = "Hubble";

    private static String getEventLog(String eventID, HashMap<String, String> params) {
        StringBuilder logSb = new StringBuilder(eventID);
        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                logSb.append("[").append(key).append(":").append(value).append("]");
            }
        }
        return logSb.toString();
    }

    /**
     * The context argument is ignored; this behaves exactly like onEvent(HubbleEvent).
     */
    public static void onEvent(Context context, HubbleEvent event) {
        if (event != null) {
            onEvent(event.getEventId(), event.getEventParams());
        }
    }

    public static void onEvent(HubbleEvent event) {
        if (event != null) {
            onEvent(event.getEventId(), event.getEventParams());
        }
    }

    /**
     * params must be non-null and writable, since the version entries are put into it before
     * reporting; any existing SDKVersion or STVersion value is replaced.
     */
    public static void onEvent(String eventID, Map<String, String> params) {
        params.put(KEY_SDK_VERSION, "3.7");
        params.put(KEY_ST_VERSION, "4.7.0");
        // The callback is looked up on every call, so a callback registered later takes effect
        // from the next event.
        XunleiReportCallback callback = XunleiShortVideoSdkImpl.getInstance().getReportCallback();
        if (callback != null) {
            callback.onReport(eventID, params);
        }
    }

    public static void onPause(Context context) {
        XunleiReportCallback callback = XunleiShortVideoSdkImpl.getInstance().getReportCallback();
        if (callback != null) {
            callback.onActivityPause(context);
        }
    }

    public static void onResume(Context context) {
        XunleiReportCallback callback = XunleiShortVideoSdkImpl.getInstance().getReportCallback();
        if (callback != null) {
            callback.onActivityResume(context);
        }
    }

    public static void report(HubbleData hubbleData) {
        if (hubbleData != null) {
            onEvent(hubbleData.getEventId(), hubbleData.getKeyValues());
        }
    }
}
