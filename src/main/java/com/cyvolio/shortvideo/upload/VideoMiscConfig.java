/*
 * Holds per-source upload options: a package name, an origin flag, a fans-only flag and an upload
 * method, with JSON conversion and copying. Every constructor that takes a package name defaults
 * the method to "sc", and fromJson does the same when the key is absent. The no-argument
 * constructor leaves both strings null until a setter runs.
 */
package com.cyvolio.shortvideo.upload;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoMiscConfig implements Serializable{
    public static final String VIDEO_MISC_CONFIG = VideoMiscConfig.class.getSimpleName();
    private String packName;
    private boolean origin;
    private boolean onlyToFans;
    private String uploadMethod;

    public VideoMiscConfig(final String packName) {
        this.packName = packName;
        origin = false;
        onlyToFans = false;
        uploadMethod = "sc";
    }

    public VideoMiscConfig(String packName, boolean origin, boolean onlyToFans) {
        this.packName = packName;
        this.origin = origin;
        this.onlyToFans = onlyToFans;
        uploadMethod = "sc";
    }
    public VideoMiscConfig(String packName, boolean origin, boolean onlyToFans, String uploadMethod) {
        this.packName = packName;
        this.origin = origin;
        this.onlyToFans = onlyToFans;
        this.uploadMethod = uploadMethod;
    }
    public VideoMiscConfig() {

    }

    /**
     * Returns null for null input; missing keys fall back to an empty package name, false flags
     * and "sc".
     */
    public static VideoMiscConfig fromJson(JSONObject jsonObject) {
        VideoMiscConfig videoMiscConfig = null;
        if (jsonObject != null) {
            videoMiscConfig = new VideoMiscConfig();
            videoMiscConfig.setPackName(jsonObject.optString("packName", ""));
            videoMiscConfig.setOrigin(jsonObject.optBoolean("origin", false));
            videoMiscConfig.setOnlyToFans(jsonObject.optBoolean("onlyToFans", false));
            videoMiscConfig.setUploadMethod(jsonObject.optString("uploadMethod", "sc"));
        }
        return videoMiscConfig;

    }
    public String getPackName() {
        return packName;
    }

    public String getUploadMethod() {
        return uploadMethod;
    }

    public boolean isOnlyToFans() {
        return onlyToFans;
    }

    public boolean isOrigin() {
        return origin;
    }

    /**
     * Builds a separate object through the setters, so later changes to the copy do not touch the
     * source; a null argument throws NullPointerException.
     */
    public static VideoMiscConfig copy(VideoMiscConfig config) {
        VideoMiscConfig videoMiscConfig = new VideoMiscConfig();
        videoMiscConfig.setOnlyToFans(config.isOnlyToFans());
        videoMiscConfig.setPackName(config.getPackName());
        videoMiscConfig.setOrigin(config.isOrigin());
        videoMiscConfig.setUploadMethod(config.getUploadMethod());
        return videoMiscConfig;
    }
    public void setOnlyToFans(boolean onlyToFans) {
        this.onlyToFans = onlyToFans;
    }

    public void setOrigin(boolean origin) {
        this.origin = origin;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }
    public void setUploadMethod(String uploadMethod) {
        this.uploadMethod = uploadMethod;
    }
    /**
     * Writes the four keys fromJson reads, so a round trip keeps the values; put with a null value
     * leaves the key out, so a null string field comes back as its fromJson default. On
     * JSONException the trace is printed and the partly filled object is still returned.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("packName", packName);
            jsonObject.put("origin", origin);
            jsonObject.put("onlyToFans", onlyToFans);
            jsonObject.put("uploadMethod", uploadMethod);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
