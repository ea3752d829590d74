package com.cyvolio.shortvideo.user;

import com.cyvolio.shortvideo.video.ShortVideo;

import java.io.Serializable;
import java.util.List;

/**
 * A user as the rank, star and discovery lists and the follow header (avatar and badge type) show
 * it, and the logged-in user's own profile as {@link UserManager#getCurrentUser()} hands it out.
 */
public class UserInfo implements Serializable {
    public long userId;
    public String userName;
    public String nickName;
    public String headIconUrl;
    public String headIcon600Url;
    public String iconUrl;
    public String avatarUrl;
    public String backgroundUrl;
    public String sex;
    public String description;
    public String birthday;
    public String location;
    public long userFansCount;
    public long videoCount;
    public long playCount;
    public long registerTime;
    public long videoId;
    public String videoCover;
    public int[] userTypes;
    public String[] userTypeNames;
    public int userType;
    public int rankCode;
    public String rankLabel;
    public List<ShortVideo> videos;

    public String getIconUrl() {
        return iconUrl;
    }

    public long getRegisterTime() {
        return registerTime;
    }

    public long getVideoCount() {
        return videoCount;
    }

    public long getPlayCount() {
        return playCount;
    }

    public long getFansCount() {
        return userFansCount;
    }

    /** The user whose follow list opens from this profile: the user itself. */
    public long getFollowTargetId() {
        return userId;
    }
}
