package com.cyvolio.shortvideo.upload.event;

/**
 * Posted when a video of the user has been published, so the user's video lists reload.
 */
public class UploadSuccessEvent {
}
