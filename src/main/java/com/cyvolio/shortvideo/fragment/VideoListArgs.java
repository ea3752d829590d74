/*
 * Plain holder pairing a video list category with key and value strings.
 */
package com.cyvolio.shortvideo.fragment;

import com.cyvolio.shortvideo.video.VideoListCategory;

public class VideoListArgs {
    public VideoListCategory category;
    public String key;
    public String value;
}
