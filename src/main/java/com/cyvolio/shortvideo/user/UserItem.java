package com.cyvolio.shortvideo.user;

import java.io.Serializable;

/**
 * A user recommended in the hot list.
 */
public class UserItem implements Serializable {
    public long userId;
    public String userName;
    public String avatarUrl;
    public String description;
    public int userType;
    public boolean isFollowed;
}
