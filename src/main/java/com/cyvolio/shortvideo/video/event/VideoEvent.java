package com.cyvolio.shortvideo.video.event;

import com.cyvolio.shortvideo.video.ShortVideo;

/**
 * Posted on EventBus when a video asked for by id has been fetched; video is null when the fetch
 * failed.
 */
public class VideoEvent {
    public ShortVideo video;

    public VideoEvent(ShortVideo video) {
        this.video = video;
    }
}
