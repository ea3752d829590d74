package com.cyvolio.shortvideolib.api.user.event;

/**
 * A user's profile as the server sent it, posted on the EventBus by UserInfoManager after a
 * user info request; resultCode 0 means the fields below are filled.
 */
public class UserInfoEvent {
    /** Who asked (passed through from the request). */
    public String from;
    public int resultCode;
    public long userId;
    public String userName;
    public String headIconUrl;
    public String sex;
    public String info;
    public long registTime;
    public long messageCount;
    public long newMessageCount;
    public long followedTagCount;
    public long videoCount;
    public long videoPlayCount;
    public long likedVideoCount;
    public long userFollowCount;
    public long userFollowMeCount;
    public long point;
    public long darenNotify;
    public boolean isFollowed;
    public boolean isSpecial;
}
