package com.cyvolio.shortvideo.video.event;

/**
 * The answer to a follow or unfollow of a topic: code 0 when the server took it, -1 when it
 * failed; followed is the topic's state after the answer, position the row the change came from.
 */
public class FollowTopicEvent {
    public int code;
    public boolean followed;
    public int position;

    @Override
    public String toString() {
        return "FollowTopicEvent{code=" + code + ", followed=" + followed + ", position=" + position + "}";
    }
}
