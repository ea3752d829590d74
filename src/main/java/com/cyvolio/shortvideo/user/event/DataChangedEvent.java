package com.cyvolio.shortvideo.user.event;

/**
 * Posted when data shown in the video lists has changed, so they redraw.
 */
public class DataChangedEvent {
}
