package com.cyvolio.shortvideo.video.event;

import com.cyvolio.shortvideo.video.ShortVideo;

import java.util.List;

/**
 * Posted on EventBus with the videos recommended beside a video's comments.
 */
public class RecommendEvent {
    public List<ShortVideo> videos;

    public RecommendEvent(List<ShortVideo> videos) {
        this.videos = videos;
    }
}
