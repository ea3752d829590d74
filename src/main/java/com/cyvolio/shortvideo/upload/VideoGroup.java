package com.cyvolio.shortvideo.upload;

import com.cyvolio.shortvideo.provider.dao.VideoItem;

import java.util.List;

/**
 * The local videos that came from one app (category is its package name, or "others").
 */
public class VideoGroup {
    public String appName;
    public String category;
    public List<VideoItem> videos;
}
