package com.cyvolio.shortvideo.user;

import java.io.Serializable;

/**
 * A topic the user follows: its name, new and total videos, followers, and the cursor of its row
 * for paging.
 */
public class TopicInfo implements Serializable {
    public String name;
    public long newCount;
    public long videoCount;
    public long followCount;
    public boolean followed;
    public String cursor;
}
