package com.cyvolio.shortvideo.analytics.events;

import android.content.Context;

import com.cyvolio.shortvideo.analytics.event.FilePlayEvent;
import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;
import com.cyvolio.shortvideo.video.ShortVideo;

import java.util.HashMap;

/**
 * A play event of the video frame: the same report as {@link FilePlayEvent}.
 */
public class StatEvent implements AnalyticsEvent {

    private final FilePlayEvent event;

    private StatEvent(FilePlayEvent event) {
        this.event = event;
    }

    public static StatEvent create(Context context, ShortVideo video, String pageName, String source,
                                    String tag, String playType, long playTotalSec, long playSec,
                                    boolean autoPlay, long bufferSec, String preType) {
        return new StatEvent(FilePlayEvent.create(video, pageName, source, tag, playType, playTotalSec,
                playSec, autoPlay, bufferSec, preType));
    }

    @Override
    public String getEventName() {
        return event.getEventName();
    }

    @Override
    public HashMap<String, String> getParams() {
        return event.getParams();
    }
}
