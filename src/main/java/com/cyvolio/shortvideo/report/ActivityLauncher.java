package com.cyvolio.shortvideo.report;

import android.content.Context;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

/**
 * Sends the statistics events of its screens through the common EventReporter.
 */
public class ActivityLauncher {

    public static void post(Context context, AnalyticsEvent event) {
        com.cyvolio.shortvideo.common.playback.EventReporter.report(context, event);
    }

    public static void report(Context context, AnalyticsEvent event) {
        com.cyvolio.shortvideo.common.playback.EventReporter.report(context, event);
    }

    public static void onPageStart(Context context, String page) {
        com.cyvolio.shortvideo.common.playback.EventReporter.onPageStart(context, page);
    }

    public static void onPageEnd(Context context, String page) {
        com.cyvolio.shortvideo.common.playback.EventReporter.onPageEnd(context, page);
    }
}
