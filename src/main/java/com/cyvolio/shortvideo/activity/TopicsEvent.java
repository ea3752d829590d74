package com.cyvolio.shortvideo.activity;

import java.util.List;

/**
 * The hot topics offered on the publish screen, posted on the EventBus once fetched.
 */
public class TopicsEvent {
    public final List<String> topics;

    public TopicsEvent(List<String> topics) {
        this.topics = topics;
    }
}
