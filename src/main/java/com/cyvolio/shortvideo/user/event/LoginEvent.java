package com.cyvolio.shortvideo.user.event;

/**
 * The result of a login asked for by the comment screen: code 0 on success.
 */
public class LoginEvent {
    public int code;
}
