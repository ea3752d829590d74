package com.cyvolio.shortvideo.video;

/**
 * What a topic list header shows: the topic's title, its description and how many videos joined it.
 */
public class TopicData {
    private final String title;
    private final String desc;
    private final long count;

    public TopicData(String title, String desc, long count) {
        this.title = title;
        this.desc = desc;
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public long getCount() {
        return count;
    }
}
