/*
 * Holds one banner item: where a tap leads, the video's play and thumbnail URLs and ids, a start
 * and end time, a login flag and the profile of an attached user. It is a plain Serializable bean
 * whose fields are read and written only through getter and setter pairs, except id, which is also
 * public.
 */
package com.cyvolio.shortvideo.operation.banner;

import java.io.Serializable;

public class VideoBannerData implements Serializable{
    /**
     * Public as well as wrapped by getId/setId, so callers can read or write it either way.
     */
    public int id;
    private int jumpType;
    private String jumpUrl;
    private long videoId;
    /**
     * VideoBannerView shows the thumbnail instead of the video when this is empty.
     */
    private String playUrl;
    private String thumbUrl;
    private long startTime;
    private long endTime;
    private int needLogin;
    /**
     * VideoBannerView treats any value above zero as an attached user and hides the user block for
     * zero or less.
     */
    private long userId;
    private String userName;
    private String userHeader;
    /**
     * The setter keeps the caller's array and the getter hands back that same array, so changes to
     * it on either side are shared.
     */
    private int[] userTypes;
    private String userDesc;
    /**
     * VideoBannerView only requests a play URL through the short-video SDK when this is non-empty.
     */
    private String gcid;
    /**
     * Narrowed to int by a cast when VideoBannerView builds a ShortVideoInterface.VideoItem.
     */
    private long length;

    public long getEndTime() {
        return endTime;
    }

    public String getGcid() {
        return gcid;
    }

    public int getId() {
        return id;
    }

    public int getJumpType() {
        return jumpType;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public long getLength() {
        return length;
    }

    public int getNeedLogin() {
        return needLogin;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getUserDesc() {
        return userDesc;
    }

    public String getUserHeader() {
        return userHeader;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int[] getUserTypes() {
        return userTypes;
    }

    public long getVideoId() {
        return videoId;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setGcid(String gcid) {
        this.gcid = gcid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setNeedLogin(int needLogin) {
        this.needLogin = needLogin;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setUserDesc(String userDesc) {
        this.userDesc = userDesc;
    }

    public void setUserHeader(String userHeader) {
        this.userHeader = userHeader;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserTypes(int[] userTypes) {
        this.userTypes = userTypes;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }
}
