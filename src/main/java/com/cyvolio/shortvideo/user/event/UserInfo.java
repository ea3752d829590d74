/*
 * Holds a result code and message, plus token, openId, avatar URL and nickname.
 */
package com.cyvolio.shortvideo.user.event;

public class UserInfo {
    public int code;
    public String token;
    public String openId;
    public String avatarUrl;
    public String nickname;
    public String message;
}
