package com.cyvolio.shortvideo.common.report;

import android.content.Context;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;
import com.cyvolio.shortvideo.common.playback.EventReporter;

/**
 * Reports a statistics event of the message lists through {@link EventReporter}.
 */
public class StatReporter {

    public static void report(Context context, AnalyticsEvent event) {
        EventReporter.report(context, event);
    }
}
