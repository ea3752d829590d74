/*
 * Pairs a VideoItem with a WrapperType telling a list whether the entry is a video or a "more"
 * entry, plus an uploaded flag.
 */
package com.cyvolio.shortvideolib.upload;

import com.cyvolio.shortvideolib.provider.dao.VideoItem;

public class VideoItemWrapper {
  public VideoItem mVideoItem;
  public WrapperType type;
  public boolean uploaded;
  public enum WrapperType {
    VideoItem, More
  }

  public VideoItemWrapper(VideoItem video, WrapperType type) {
    this.mVideoItem = video;
    this.type = type;
  }

  public WrapperType getType() {
    return type;
  }

  public VideoItem getVideoItem() {
    return mVideoItem;
  }

}
