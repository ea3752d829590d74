package com.cyvolio.shortvideo.points.event;

/**
 * Posted when a video has been claimed and the points balance updated.
 */
public class ClaimCompletedEvent {
    public long videoId;
}
