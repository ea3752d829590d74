package com.cyvolio.shortvideo.analytics;

import android.content.Context;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;
import com.cyvolio.shortvideo.common.playback.EventReporter;

/**
 * Reports the video frame's statistics events through {@link EventReporter}.
 */
public class ActivityLauncher {

    public static void report(Context context, AnalyticsEvent event) {
        EventReporter.report(context, event);
    }
}
