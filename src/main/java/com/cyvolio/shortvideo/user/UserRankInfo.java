package com.cyvolio.shortvideo.user;

import java.io.Serializable;

/**
 * A user of a rank list header.
 */
public class UserRankInfo implements Serializable {
    public long userId;
    public String userName;
    public String avatarUrl;
    public int userType;
    public long score;
}
