/*
 * Pairs a VideoItem with a tile kind for the upload grid: VideoItem for a normal tile and More for
 * the overflow counter. The uploaded flag drives the uploaded mark and stays false unless set,
 * because the constructor does not touch it.
 */
package com.cyvolio.shortvideo.upload;

import com.cyvolio.shortvideo.provider.dao.VideoItem;

public class VideoItemWrapper {
    /** wrapperType 类型分为两种
     * VideoItem 正常类型
     * More 更多类型
     *
     * uploaded 代表该 VideoItem 是否已经上传过
     */
    public static enum WrapperType {
        VideoItem, More
    };
    public VideoItem videoItem;
    public WrapperType wrapperType;
    public boolean uploaded;

    public VideoItemWrapper(VideoItem videoItem, WrapperType wrapperType) {
        this.videoItem = videoItem;
        this.wrapperType = wrapperType;
    }
    public VideoItem getVideoItem() {
        return videoItem;
    }
    public WrapperType getWrapperType() {
        return wrapperType;
    }

}
