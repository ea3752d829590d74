package com.cyvolio.shortvideo.user.event;

import com.cyvolio.shortvideo.user.UserVideo;

import java.util.List;

/**
 * Same shape as UserVideoList, plus a separate likedVideos list.
 */
public class UserVideoListWithLiked {
    public List<UserVideo> videos;
    public List<UserVideo> likedVideos;
    public int total;
    public boolean hasMore;
}
