/*
 * RxBus event for a finished upload: normalized status code and mission id.
 */
package com.cyvolio.shortvideo.upload.event;

public class UploadResult {
    public int statusCode;
    public long missionId;
}
