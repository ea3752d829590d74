package com.cyvolio.shortvideo.user;

import java.io.Serializable;

/**
 * A topic the user follows: its tag, new and total videos, followers, and the cursor of its row
 * for paging. A row whose type is "header" is a list heading, not a topic.
 */
public class TopicInfo implements Serializable {
    public String tag;
    public String type;
    public long newCount;
    public long videoCount;
    public long followCount;
    public boolean followed;
    public String cursor;
}
