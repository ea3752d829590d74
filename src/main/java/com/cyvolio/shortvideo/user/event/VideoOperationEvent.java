package com.cyvolio.shortvideo.user.event;

/**
 * An operation on one of the user's videos: action 1 published, 2 deleted.
 */
public class VideoOperationEvent {
    public int action;
    public long videoId;
}
