/*
 * Lists banner slots, each with the position id string that the banner show and click statistics
 * report.
 */
package com.cyvolio.shortvideo.operation.banner;

public enum VideoBannerPosition {
    DISCOVER_TOP("yl-Android-5");

    private String positionId;

    VideoBannerPosition(String positionId) {
        this.positionId = positionId;
    }

    public String getPositionId() {
        return positionId;
    }
}
