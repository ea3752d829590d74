package com.cyvolio.shortvideolib.video.event;

import com.cyvolio.shortvideo.video.ShortVideo;

import java.util.List;

/**
 * One page of the user's uploaded videos, posted on the EventBus by VideoUploadHistoryManager.
 */
public class VideoLoadEvent {
    /** 0 when the server answered OK, -1 otherwise. */
    public int result;
    /** Total number of uploaded videos the server reports. */
    public int count;
    /** This page's videos; null when the request or parsing failed. */
    public List<ShortVideo> videos;
}
