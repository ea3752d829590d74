package com.cyvolio.shortvideo.user.event;

/**
 * Posted when the logged-in user may draw a prize, so the comment screen shows the prize dialog.
 */
public class UserEvent {
    public long userId;
}
