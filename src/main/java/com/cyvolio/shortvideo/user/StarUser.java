package com.cyvolio.shortvideo.user;

import java.io.Serializable;

/**
 * A user of the top-star strip.
 */
public class StarUser implements Serializable {
    public long userId;
    public String userName;
    public String avatarUrl;
    public int userType;
}
