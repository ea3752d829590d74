package com.cyvolio.shortvideo.report;

import android.content.Context;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

/**
 * Sends the statistics events of its screens through the common EventReporter.
 */
public class ReportSender {

    public static void send(Context context, AnalyticsEvent event) {
        com.cyvolio.shortvideo.common.playback.EventReporter.report(context, event);
    }
}
