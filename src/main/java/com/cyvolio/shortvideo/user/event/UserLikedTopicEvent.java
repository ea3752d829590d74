package com.cyvolio.shortvideo.user.event;

import java.util.List;

import com.cyvolio.shortvideo.user.TopicInfo;

/**
 * One page of the topics a user follows, for the request stamped requestTime; errorCode is not 0 when the request failed.
 */
public class UserLikedTopicEvent {
    public long requestTime;
    public List<TopicInfo> topics;
    public int errorCode;
    public long count;
    public boolean hasMore;
}
