package com.cyvolio.shortvideo.model;

import java.io.Serializable;

/**
 * A user recommended to a user who follows nobody yet.
 */
public class RecommendUser implements Serializable {
    public long userId;
    public String userName;
    public String avatarUrl;
    public int userType;
    public long fansCount;
    public boolean followed;
}
