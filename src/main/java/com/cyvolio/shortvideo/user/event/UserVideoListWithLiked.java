/*
 * Holds videos and liked videos as user-package UserInfo lists, plus a total and hasMore.
 */
package com.cyvolio.shortvideo.user.event;

import com.cyvolio.shortvideo.user.UserInfo;

import java.util.List;

public class UserVideoListWithLiked {
    public List<UserInfo> videos;
    public List<UserInfo> likedVideos;
    public int total;
    public boolean hasMore;
}
