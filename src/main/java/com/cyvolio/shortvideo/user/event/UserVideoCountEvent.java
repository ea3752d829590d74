package com.cyvolio.shortvideo.user.event;

/**
 * The count of the user's videos has changed: action 1 added, 2 removed.
 */
public class UserVideoCountEvent {
    public int action;
}
