/*
 * Models one splash-screen entry, either a video or an image, stored as an ORMLite table row keyed
 * by `id`. Entries come from `buildDefault`, which points at a video bundled in the app assets, or
 * from `buildFromResp`, which copies one server record. The local file for an entry is derived
 * from its source type plus `videoId` or `imageName` under the directories in `AppConfig`, and
 * `isDownloaded` checks that file on disk. `isCurrentValid` and `isTimeout` compare the validity
 * window with `System.currentTimeMillis()`.
 */
package com.cyvolio.shortvideo.operation.open;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import android.net.Uri;
import android.text.TextUtils;

import com.cyvolio.shortvideo.AppConfig;
import com.cyvolio.shortvideo.api.config.OpenVideoListResponse;

import java.io.File;
import java.io.Serializable;

/**
 * 描述: 开屏启动页
 */
@DatabaseTable(tableName = "Opening")
public class Opening implements Serializable {
    /**
     * `isOpenVideo` and `isOpenImage` match `sourceType` against these two values; any other value
     * makes a non-default entry neither, so it has no download path and never counts as
     * downloaded.
     */
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_IMAGE = "img";
    public static final int START_EVERYTIME = 1;
    public static final int START_ONCE = 2;
    public static final int AUTO_ENTER = 1;
    public static final int MANUAL_ENTER = 2;
    /**
     * Serves both as the default row's string key and, parsed, as its `videoId` of -1.
     */
    public static final String DEFAULT_ID = "-1";

    /**
     * `buildFromResp` sets this key to the string form of the server id, and `OpeningManager`
     * matches cached and fresh entries by it.
     */
    @DatabaseField(id = true)
    public String id;
    public long videoId;
    public String videoTitle;
    public String videoDesc;
    public String gcid;
    public long length;
    public long validStartTime;
    public long validEndTime;
    public String imageName;
    public String imageUrl;
    public String sourceType;
    public int jumpType;
    public String jumpUrl;
    public String jumpTitle;
    public boolean needLogin;
    public int showTime;
    public int inMethod;
    public int startMethod;

    /**
     * Neither flag comes from the server; on each sync the manager copies `isPlayed` from the
     * cached entry that has the same id.
     */
    public boolean isPlayed;
    public boolean isDefault;

    public static Opening buildDefault() {
        Opening opening = new Opening();
        opening.id = DEFAULT_ID;
        opening.videoId = Long.parseLong(DEFAULT_ID);
        opening.gcid = DEFAULT_ID;
        opening.length = 5000;
        opening.isDefault = true;
        opening.sourceType = TYPE_VIDEO;
        return opening;
    }

    public static Opening buildFromResp(OpenVideoListResponse.OpenVideoResp openVideoResp) {
        if (openVideoResp == null) {
            return null;
        }
        Opening opening = new Opening();
        opening.id = String.valueOf(openVideoResp.id);
        opening.videoId = openVideoResp.videoId;
        opening.videoTitle = openVideoResp.videoTitle;
        opening.videoDesc = openVideoResp.videoDesc;
        opening.validStartTime = openVideoResp.validStartTime;
        opening.validEndTime = openVideoResp.validEndTime;
        opening.jumpType = openVideoResp.jumpType;
        opening.jumpUrl = openVideoResp.jumpUrl;
        opening.jumpTitle = openVideoResp.jumpTitle;
        // Only the value 1 means login is required; any other value gives false.
        opening.needLogin = openVideoResp.needLogin == 1;
        opening.showTime = openVideoResp.showTime;
        opening.inMethod = openVideoResp.inMethod;
        opening.startMethod = openVideoResp.startMethod;
        opening.imageUrl = openVideoResp.imgUrl;
        opening.sourceType = openVideoResp.sourceType;
        // `gcid`, `length` and `imageName` stay unset here, because they describe local state that
        // the manager carries over from the cached entry.
        opening.isPlayed = false;
        opening.isDefault = false;
        return opening;
    }

    /**
     * Returns the filesystem path of the entry's local file, or null when it is not downloaded or
     * the type is unknown. For the default entry, the asset URI's path is
     * "/android_asset/opening/openvideo.mp4". The manager's filter keeps that path from ever being
     * deleted.
     */
    public String getDownloadPath() {
        Uri uri = null;
        if (isOpenVideo()) {
            uri = getVideoUri();
        } else if (isOpenImage()) {
            uri = getImageUri();
        }

        if (uri != null) {
            return uri.getPath();
        }
        return null;
    }

    public Uri getImageUri() {
        if (isDownloaded()) {
            String filePath = AppConfig.openImageDir + "/" + imageName;
            return Uri.fromFile(new File(filePath));
        } else {
            return null;
        }
    }

    public Uri getVideoUri() {
        // The default entry always uses the bundled asset, without checking disk.
        if (isDefault) {
            return Uri.parse("file:///android_asset/opening/openvideo.mp4");
        } else if (isDownloaded()) {
            String filePath = AppConfig.openVideoDir + "/" + String.valueOf(videoId);
            return Uri.fromFile(new File(filePath));
        } else {
            return null;
        }
    }

    public boolean isDownloaded() {
        if (isDefault) {
            return true;
        } else if (isOpenImage() && !TextUtils.isEmpty(imageName)) {
            String filePath = AppConfig.openImageDir + "/" + imageName;
            return new File(filePath).exists();
        } else if (isOpenVideo()) {
            // Video files are named by `videoId` alone, so `videoId` 42 maps to `openVideoDir` +
            // "/42".
            String filePath = AppConfig.openVideoDir + "/" + String.valueOf(videoId);
            return new File(filePath).exists();
        } else {
            return false;
        }
    }

    public boolean isOpenVideo() {
        return TextUtils.equals(Opening.TYPE_VIDEO, sourceType);
    }

    public boolean isOpenImage() {
        return TextUtils.equals(Opening.TYPE_IMAGE, sourceType);
    }

    public boolean isCurrentValid() {
        boolean result = true;
        // A missing or inverted window makes only the default entry valid; a server entry with
        // `validStartTime` 0 is always invalid.
        if (validStartTime == 0 || validEndTime == 0 || validEndTime < validStartTime) {
            return isDefault;
        }
        long currentTime = System.currentTimeMillis();
        // Both bounds are inclusive, so a time exactly equal to the start or the end is still
        // valid.
        if (currentTime < validStartTime || currentTime > validEndTime) {
            result = false;
        }
        return result;
    }

    public boolean isTimeout() {
        // Only the end time is checked, so an entry whose `validEndTime` is 0 is always timed out
        // and is purged on the next sync.
        return System.currentTimeMillis() > validEndTime;
    }
}
