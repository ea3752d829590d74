/*
 * Holds per-app upload settings keyed by package name: whether uploads count as original, whether
 * they are shown only to fans, and an upload method code. VideoMiscManager keeps these in a map
 * and stores them as a JSON array. It writes them with toJson and reads them back with fromJson,
 * so the key names in both methods must stay the same.
 */
package com.cyvolio.shortvideolib.upload;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoMiscConfig implements Serializable {

    public static final String VIDEO_MISC_CONFIG = VideoMiscConfig.class.getSimpleName();

    public static final String WORK_SPACE_MISC_UPLOADTYPE_OTHER = "sc1";
    public static final String WORK_SPACE_MISC_UPLOADTYPE_SELF  = "ps1";

    private String      packName;
    private boolean     origin;
    private boolean     onlyToFans;
    private String      uploadMethod;

    public VideoMiscConfig() {
    }

    /**
     * The shorter constructors default both flags to false and the upload method to
     * WORK_SPACE_MISC_UPLOADTYPE_OTHER. The no-argument constructor leaves the strings null and
     * the flags false.
     */
    public VideoMiscConfig(String packName) {
        this.packName = packName;
        this.origin = false;
        this.onlyToFans = false;
        this.uploadMethod = WORK_SPACE_MISC_UPLOADTYPE_OTHER;
    }

    public VideoMiscConfig(String packName, boolean origin, boolean onlyToFans) {
        this.packName = packName;
        this.origin = origin;
        this.onlyToFans = onlyToFans;
        this.uploadMethod = WORK_SPACE_MISC_UPLOADTYPE_OTHER;
    }

    public VideoMiscConfig(String packName, boolean origin, boolean onlyToFans, String uploadMethod) {
        this.packName = packName;
        this.origin = origin;
        this.onlyToFans = onlyToFans;
        this.uploadMethod = uploadMethod;
    }

    /**
     * Copies field by field into a new object, so later setter calls on the copy leave the source
     * untouched. A null argument throws NullPointerException.
     */
    public static VideoMiscConfig copy(VideoMiscConfig aConfig) {
        VideoMiscConfig result = new VideoMiscConfig();
        result.setOnlyToFans(aConfig.isOnlyToFans());
        result.setPackName(aConfig.getPackName());
        result.setOrigin(aConfig.isOrigin());
        result.setUploadMethod(aConfig.getUploadMethod());
        return result;
    }

    /**
     * Returns null for a null object. Missing keys fall back to an empty package name, false flags
     * and the OTHER upload method.
     */
    public static VideoMiscConfig fromJson(JSONObject miscConfig) {
        VideoMiscConfig result = null;
        if (miscConfig != null) {
            result = new VideoMiscConfig();
            result.setPackName(miscConfig.optString("packName", ""));
            result.setOrigin(miscConfig.optBoolean("origin", false));
            result.setOnlyToFans(miscConfig.optBoolean("onlyToFans", false));
            result.setUploadMethod(miscConfig.optString("uploadMethod", VideoMiscConfig.WORK_SPACE_MISC_UPLOADTYPE_OTHER));
        }
        return result;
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
     * A null String field is not written, since JSONObject.put removes the key for a null value.
     * For example, a config with a null package name reads back through fromJson with "" as its
     * package name. The catch only handles the checked exception that put declares and returns the
     * object as filled so far.
     */
    public JSONObject toJson() {
        JSONObject config = new JSONObject();
        try {
            config.put("packName", packName);
            config.put("origin", origin);
            config.put("onlyToFans", onlyToFans);
            config.put("uploadMethod", uploadMethod);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return config;
    }
}
