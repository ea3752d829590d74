/*
 * Carries the upload settings for one video in a workspace: how the video is identified, what kind
 * of source it came from, and its originality, visibility and upload-method choices.
 * VideoWorkSpaceManager creates and caches these objects. It fills type, path or videoId and, for
 * local files, the values mapped from VideoMiscConfig. The remaining fields are plain properties
 * with getters and setters.
 */
package com.cyvolio.shortvideolib.upload;

public class VideoWorkSpaceConfig {

    /**
     * Values for type. INVALID is the starting value and stays when the key is empty; otherwise
     * VideoWorkSpaceManager sets the value matching its VideoType.
     */
    public static final int    WORK_SPACE_CONFIG_INVALID          = 0;
    public static final int    WORK_SPACE_CONFIG_LOCAL            = 1;
    public static final int    WORK_SPACE_CONFIG_EXTERNAL         = 2;
    public static final int    WORK_SPACE_CONFIG_CLAIM            = 3;

    /**
     * Values for original, mapped from VideoMiscConfig.isOrigin for local videos.
     */
    public static final int    WORK_SPACE_MISC_ORIGINAL_NOT       = 0;
    public static final int    WORK_SPACE_MISC_ORIGINAL           = 1;

    /**
     * Values for encryptType. VideoWorkSpaceManager sets ALL or ONLYFANS from
     * VideoMiscConfig.isOnlyToFans.
     */
    public static final int    WORK_SPACE_MISC_ENCRYPTTYPE_ALL       = 0;
    public static final int    WORK_SPACE_MISC_ENCRYPTTYPE_ONLYFANS  = 1;
    public static final int    WORK_SPACE_MISC_ENCRYPTTYPE_ONLYLOGIN = 2;

    /**
     * uploadType is copied unchanged from VideoMiscConfig.getUploadMethod, so it can hold that
     * class's codes as well as these two.
     */
    public static final String WORK_SPACE_MISC_UPLOADTYPE_OTHER   = "sc";
    public static final String WORK_SPACE_MISC_UPLOADTYPE_SELF    = "ps";

    /**
     * videoId is set for external and claim videos and path for local ones; the other one stays
     * null.
     */
    private String      videoId;
    private int         index;
    private int         total;
    private String      path;
    private String      gcid;
    private long        startOffset;
    private long        endOffset;
    private long        coverOffset;
    private int         type;
    private int         original;
    private String      originPath;
    private String      originGcid;
    private int         encryptType;
    /**
     * Stays null unless a local video's folder matched an app config.
     */
    private String      uploadType;

    public long getCoverOffset() {
        return coverOffset;
    }

    public int getEncryptType() {
        return encryptType;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public String getGcid() {
        return gcid;
    }

    public int getIndex() {
        return index;
    }

    public String getOriginGcid() {
        return originGcid;
    }

    public String getOriginPath() {
        return originPath;
    }

    public int getOriginal() {
        return original;
    }

    public String getPath() {
        return path;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public int getTotal() {
        return total;
    }

    public int getType() {
        return type;
    }

    public String getUploadType() {
        return uploadType;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setCoverOffset(long coverOffset) {
        this.coverOffset = coverOffset;
    }

    public void setEncryptType(int encryptType) {
        this.encryptType = encryptType;
    }

    public void setEndOffset(long endOffset) {
        this.endOffset = endOffset;
    }

    public void setGcid(String gcid) {
        this.gcid = gcid;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setOriginGcid(String originGcid) {
        this.originGcid = originGcid;
    }

    public void setOriginPath(String originPath) {
        this.originPath = originPath;
    }

    public void setOriginal(int original) {
        this.original = original;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUploadType(String uploadType) {
        this.uploadType = uploadType;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
