/*
 * Three banner slots, each with a fixed position id string; BannerView maps each constant to its
 * own stat name.
 */
package com.cyvolio.shortvideo.operation.banner;

public enum BannerPosition {
    BANNER_HOT("yl-Android-2"),
    BANNER_NEW("yl-Android-3"),
    BANNER_FOLLOW("yl-Android-4");

    private String positionId;

    BannerPosition(String positionId) {
        this.positionId = positionId;
    }

    public String getPositionId() {
        return positionId;
    }
}
