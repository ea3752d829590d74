package com.cyvolio.shortvideolib.upload;

import com.cyvolio.shortvideolib.provider.dao.VideoItem;

import java.util.List;

/**
 * The local videos of one source app (or camera folder), shown together in the video list.
 */
public class VideoGroup {
    public String appName;
    public String packageName;
    public List<VideoItem> itemList;
}
