/*
 * Serializable holder for one banner. It records where the banner belongs (posId), a start and end
 * time, the image URL and its size, what a tap does (jumpType, jumpUrl, jumpTitle), loopOrder and
 * a needLogin flag. It has plain getters and setters with no checks. BannerView uses the image URL
 * to load the picture, the id for show and click stats, the jump fields for navigation and
 * needLogin to decide whether a tap must go through login first.
 */
package com.cyvolio.shortvideo.operation.banner;

import java.io.Serializable;

public class BannerData implements Serializable {
    private String posId;

    private long startTime;

    private long endTime;

    /**
     * Sent as a string in banner show and click stats.
     */
    private int id;

    private String imageUrl;

    private int width;

    private int height;

    /**
     * jumpType, jumpUrl and jumpTitle are passed unchanged to OperationJumper.jump when the banner
     * is tapped.
     */
    private int jumpType;

    private String jumpUrl;

    private String jumpTitle;

    private int loopOrder;

    /**
     * Only the value 1 is special: with 1 and no logged-in user, a tap opens login instead of
     * jumping.
     */
    private int needLogin;

    public long getEndTime() {
        return endTime;
    }

    public int getHeight() {
        return height;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getJumpTitle() {
        return jumpTitle;
    }

    public int getJumpType() {
        return jumpType;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public int getLoopOrder() {
        return loopOrder;
    }

    public int getNeedLogin() {
        return needLogin;
    }

    public String getPosId() {
        return posId;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getWidth() {
        return width;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setJumpTitle(String jumpTitle) {
        this.jumpTitle = jumpTitle;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setLoopOrder(int loopOrder) {
        this.loopOrder = loopOrder;
    }

    public void setNeedLogin(int needLogin) {
        this.needLogin = needLogin;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
