package com.cyvolio.shortvideo.api.user;

import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.Serializable;

/**
 * 获取用户信息的返回 (user/getRa2UserInfo): the profile of one user, with the counts shown on the
 * profile page. userId is set by the caller from the uid it asked for.
 */
public class GetUserInfoResponse extends YLBaseResponse implements Serializable {
    public long userId;
    public String userName;
    public String headIconUrl;
    public String headIcon600Url;
    public String sex;
    public String birthday;
    public String location;
    public String province;
    public String description;
    public long registTime;
    public long point;
    public long messageCount;
    public long newMessageCount;
    public long userFollowCount;
    public long userFansCount;
    public long videoCount;
    public long videoPlayCount;
    public long userPrasieCount;
    public long followedTagCount;
    public long visitorCount;
    public long darenNotify;
    public int[] userTypes;
    public String[] userTypeNames;
    public boolean isFollowed;
    public boolean isDefriended;
    public boolean isSpecial;
}
