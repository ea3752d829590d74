/*
 * RxBus event carrying an upload's progress value copied from the SDK mission.
 */
package com.cyvolio.shortvideo.upload.event;

public class UploadProgress {
    public int progress;
}
