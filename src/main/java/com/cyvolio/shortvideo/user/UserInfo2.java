package com.cyvolio.shortvideo.user;

import java.io.Serializable;

/**
 * A followed user as the follow header shows it: avatar and badge type.
 */
public class UserInfo2 implements Serializable {
    public long userId;
    public String userName;
    public String avatarUrl;
    public int userType;
}
