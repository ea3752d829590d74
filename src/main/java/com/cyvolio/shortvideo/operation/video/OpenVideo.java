/*
 * Holds an opening video, stored in the OpenVideo table with id as the primary key. It is built
 * either from a server response or as a built-in default. Its methods check whether now falls
 * inside the valid time window and whether the video file exists under AppPaths.VIDEO_DIR. They
 * then pick the URI to play: the bundled asset for the default, or the local path once the video
 * is downloaded.
 */
package com.cyvolio.shortvideo.operation.video;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import com.cyvolio.shortvideo.AppPaths;
import com.cyvolio.shortvideo.api.config.OpenVideoListResponse;

import java.io.File;
import java.io.Serializable;

@DatabaseTable(tableName = "OpenVideo")
public class OpenVideo implements Serializable {

    public static final String DEFAULT_ID = "-1";

    @DatabaseField(id = true)
    public String id;
    public long videoId;
    public String gcid;
    public String videoTitle;
    public long length;
    public String videoDesc;
    public long validStartTime;
    public long validEndTime;
    public int jumpType;
    public String jumpUrl;
    public String jumpTitle;
    public boolean needLogin;
    public boolean isPlayed;

    public boolean isDefault;

    /**
     * A null response gives null. needLogin is true only when the response value is 1. gcid and
     * length are not set here and keep their field defaults.
     */
    public static OpenVideo buildFromResp(OpenVideoListResponse.OpenVideoResp resp) {
        OpenVideo result = null;
        if (resp != null) {
            result = new OpenVideo();
            result.id = String.valueOf(resp.id);
            result.videoId = resp.videoId;
            result.videoTitle = resp.videoTitle;
            result.videoDesc = resp.videoDesc;
            result.validStartTime = resp.validStartTime;
            result.validEndTime = resp.validEndTime;
            result.jumpType = resp.jumpType;
            result.jumpUrl = resp.jumpUrl;
            result.jumpTitle = resp.jumpTitle;
            result.needLogin = resp.needLogin == 1;
            result.isPlayed = false;
            result.isDefault = false;
        }

        return result;
    }

    public static OpenVideo buildDefault() {
        OpenVideo result = new OpenVideo();
        result.id = DEFAULT_ID;
        // The default reuses "-1" as its numeric video id, so videoId is -1.
        result.videoId = Long.parseLong(DEFAULT_ID);
        result.gcid = DEFAULT_ID;
        result.length = 5000L;
        result.isDefault = true;

        return result;
    }

    /**
     * Compares the current time with the end time only; an end time of 0 counts as timed out.
     */
    public boolean isTimeout() {
        return System.currentTimeMillis() > validEndTime;
    }

    public boolean isCurrentValid() {
        boolean result = false;
        // The window applies only when both bounds are non-zero and the end is not before the
        // start; both bounds are inclusive. For start 1000 and end 2000, times 1000 and 2000 are
        // valid and 2001 is not. Without a usable window, only the default entry counts as valid.
        if (validStartTime != 0 && validEndTime != 0 && validEndTime >= validStartTime) {
            long current = System.currentTimeMillis();
            result = (current >= validStartTime && current <= validEndTime);
        } else if (isDefault) {
            result = true;
        }
        return result;
    }

    public boolean isDownloaded() {
        if (isDefault) {
            return true;
        }

        // The downloaded file is named by videoId directly under VIDEO_DIR.
        File file = new File(AppPaths.VIDEO_DIR + "/" + videoId);
        return file.exists();
    }

    /**
     * Returns the asset URI for the default, the plain file path (with no scheme) for a downloaded
     * video, and null otherwise.
     */
    public String getVideoUri() {
        String result = null;
        if (isDefault) {
            result = "file:///android_asset/opening/openvideo.mp4";
        } else if (isDownloaded()) {
            result = AppPaths.VIDEO_DIR + "/" + videoId;
        }

        return result;
    }
}
