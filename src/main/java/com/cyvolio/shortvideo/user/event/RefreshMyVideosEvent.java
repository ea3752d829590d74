package com.cyvolio.shortvideo.user.event;

/**
 * Asks the user's own video list to reload.
 */
public class RefreshMyVideosEvent {
}
