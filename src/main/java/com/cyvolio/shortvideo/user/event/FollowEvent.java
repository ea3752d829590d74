package com.cyvolio.shortvideo.user.event;

/**
 * The result of following (or unfollowing) a user: result 0 on success; from is the caller's code (-1001 for a follow-to-watch video).
 */
public class FollowEvent {
    public long userId;
    public boolean followed;
    public int result;
    public int from;
}
