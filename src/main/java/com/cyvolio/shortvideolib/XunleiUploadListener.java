package com.cyvolio.shortvideolib;

/**
 * Told by the upload manager when a publish upload is created and when it ends (the mission
 * then holds its outcome). Registered through XunleiShortVideoSdk.registerUploadListener.
 */
public interface XunleiUploadListener {

    void onMissionCreate(XunleiUploadMission mission);

    void onComplete(XunleiUploadMission mission);
}
