/*
 * Holds one page of user-package UserInfo videos, a total and hasMore.
 */
package com.cyvolio.shortvideo.user.event;

import com.cyvolio.shortvideo.user.UserInfo;

import java.util.List;

public class UserVideoList {
    public List<UserInfo> videos;
    public int total; // 视频总数
    public boolean hasMore; // 是否还有下一页
}
