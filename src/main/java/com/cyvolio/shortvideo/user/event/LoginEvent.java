package com.cyvolio.shortvideo.user.event;

/**
 * The result of sending a comment for the comment screen (CommentLoader.send): code 0 on
 * success, else the error code.
 */
public class LoginEvent {
    public int code;
}
