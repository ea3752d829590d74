package com.cyvolio.shortvideo.upload;

import android.content.Context;
import android.text.TextUtils;

import com.cyvolio.shortvideo.provider.VideoItemDataUtils;
import com.cyvolio.shortvideo.provider.dao.VideoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The local videos known to the app (the VIDEO_ITEM table), grouped by the app that made them.
 */
public class UploadItemManager {

    private static volatile UploadItemManager instance;

    private final VideoItemDataUtils videoItems;

    private UploadItemManager(Context context) {
        videoItems = new VideoItemDataUtils(VideoItem.class);
    }

    public static UploadItemManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UploadItemManager.class) {
                if (instance == null) {
                    instance = new UploadItemManager(context);
                }
            }
        }
        return instance;
    }

    /** All local videos, newest first. */
    public List<VideoItem> getVideos() {
        List<VideoItem> all = videoItems.loadAll();
        List<VideoItem> result = all == null ? new ArrayList<VideoItem>() : new ArrayList<VideoItem>(all);
        java.util.Collections.sort(result, new java.util.Comparator<VideoItem>() {
            @Override
            public int compare(VideoItem a, VideoItem b) {
                long ta = a.getModifyTime() == null ? 0L : a.getModifyTime();
                long tb = b.getModifyTime() == null ? 0L : b.getModifyTime();
                return ta < tb ? 1 : (ta == tb ? 0 : -1);
            }
        });
        return result;
    }

    /**
     * Groups videos by the package name of the app that made them; videos of unknown or
     * unlisted apps go under "others". Order within a group is kept.
     */
    public HashMap<String, List<VideoItem>> groupByCategory(List<VideoItem> videos) {
        HashMap<String, List<VideoItem>> map = new HashMap<>();
        if (videos == null) {
            return map;
        }
        for (VideoItem video : videos) {
            String key = video.getPackageName();
            if (TextUtils.isEmpty(key) || VideoCategory.getVideoCategoryByName(key) == null) {
                key = VideoCategory.others.getName();
            }
            List<VideoItem> list = map.get(key);
            if (list == null) {
                list = new ArrayList<>();
                map.put(key, list);
            }
            list.add(video);
        }
        return map;
    }
}
