package com.cyvolio.shortvideolib;

/**
 * Told each time a publish upload's progress moves (the mission holds the percent).
 * Registered through XunleiShortVideoSdk.registerUploadProgressListener.
 */
public interface XunleiUploadProgressListener {

    void uploadProgress(XunleiUploadMission mission);
}
