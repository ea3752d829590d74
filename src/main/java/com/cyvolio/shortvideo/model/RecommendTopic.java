package com.cyvolio.shortvideo.model;

import java.io.Serializable;

/**
 * A topic recommended to a user who follows nobody yet.
 */
public class RecommendTopic implements Serializable {
    public String topicId;
    public String name;
    public String coverUrl;
    public long videoCount;
    public boolean followed;
}
