/*
 * Holds a page cursor, page index and a user-package UserInfo video list.
 */
package com.cyvolio.shortvideo.user.event;

import com.cyvolio.shortvideo.user.UserInfo;

import java.util.List;

public class UserVideoPage {
    public String cursor;
    public int pageIndex;
    public List<UserInfo> videos;
}
