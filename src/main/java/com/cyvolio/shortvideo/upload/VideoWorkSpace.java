package com.cyvolio.shortvideo.upload;

/**
 * The choices made for one video on its way to publishing: where it comes from (type 1 local
 * file, 2 pasted link, 3 claimed video), who may watch it, its cover frame (index of total, at
 * thumbTime ms), its title, the effects used and the platforms to share it to.
 */
public class VideoWorkSpace {

    private String videoPath;
    private int type;
    private int origin;
    private int onlyToFans;
    private String externalSource;
    private String uploadMethod;
    private int thumbIndex;
    private int thumbTotal;
    private long thumbTime;
    private boolean thumbChanged;
    private String title;
    private boolean filterUsed;
    private boolean mvUsed;
    private boolean beautyEnabled;
    private boolean shareToMiaopai;
    private boolean shareToQq;
    private boolean shareToWechat;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /** The local file's path; the same as the video path. */
    public void setFilePath(String filePath) {
        this.videoPath = filePath;
    }

    public String getFilePath() {
        return videoPath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOrigin() {
        return origin;
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }

    public int getOnlyToFans() {
        return onlyToFans;
    }

    public void setOnlyToFans(int onlyToFans) {
        this.onlyToFans = onlyToFans;
    }

    public String getExternalSource() {
        return externalSource;
    }

    public void setExternalSource(String externalSource) {
        this.externalSource = externalSource;
    }

    public String getUploadMethod() {
        return uploadMethod;
    }

    public void setUploadMethod(String uploadMethod) {
        this.uploadMethod = uploadMethod;
    }

    public int getThumbIndex() {
        return thumbIndex;
    }

    public void setThumbIndex(int thumbIndex) {
        this.thumbIndex = thumbIndex;
    }

    public int getThumbTotal() {
        return thumbTotal;
    }

    public void setThumbTotal(int thumbTotal) {
        this.thumbTotal = thumbTotal;
    }

    public long getThumbTime() {
        return thumbTime;
    }

    public void setThumbTime(long thumbTime) {
        this.thumbTime = thumbTime;
    }

    public boolean isThumbChanged() {
        return thumbChanged;
    }

    public void setThumbChanged(boolean thumbChanged) {
        this.thumbChanged = thumbChanged;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isFilterUsed() {
        return filterUsed;
    }

    public void setFilterUsed(boolean filterUsed) {
        this.filterUsed = filterUsed;
    }

    public boolean isMvUsed() {
        return mvUsed;
    }

    public void setMvUsed(boolean mvUsed) {
        this.mvUsed = mvUsed;
    }

    /** Whether the clip was recorded with the beauty effect on. */
    public boolean isBeautyEnabled() {
        return beautyEnabled;
    }

    public void setBeautyEnabled(boolean beautyEnabled) {
        this.beautyEnabled = beautyEnabled;
    }

    /** The same as isFilterUsed. */
    public boolean isFilterEnabled() {
        return filterUsed;
    }

    /** Music comes with an MV on the publish screen, so it is on while an MV is used. */
    public boolean isMusicEnabled() {
        return mvUsed;
    }

    public boolean isShareToMiaopai() {
        return shareToMiaopai;
    }

    public void setShareToMiaopai(boolean shareToMiaopai) {
        this.shareToMiaopai = shareToMiaopai;
    }

    public boolean isShareToQq() {
        return shareToQq;
    }

    public void setShareToQq(boolean shareToQq) {
        this.shareToQq = shareToQq;
    }

    public boolean isShareToWechat() {
        return shareToWechat;
    }

    public void setShareToWechat(boolean shareToWechat) {
        this.shareToWechat = shareToWechat;
    }

}
