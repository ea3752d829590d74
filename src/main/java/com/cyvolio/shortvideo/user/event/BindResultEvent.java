package com.cyvolio.shortvideo.user.event;

/**
 * The result of binding a third-party account: code 0 on success (-1 cancelled, 9003 already bound); level is the account's level, isVerified whether it is verified.
 */
public class BindResultEvent {
    public int code;
    public String openId;
    public String token;
    public boolean isVerified;
    public int level;
}
