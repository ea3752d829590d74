package com.cyvolio.shortvideo.user.event;

/**
 * Posted when the logged-in user's profile has been reloaded.
 */
public class UserInfoChangedEvent {
}
