package com.cyvolio.shortvideo.user.event;

/**
 * Posted when a batch follow has finished, with the source that asked for it and how many follows went through.
 */
public class UserFollowActionEvent {
    public String source;
    public int successCount;
}
