/*
 * Process-wide holder for a list of ShortVideo items, a selected position, and a loader that can
 * fetch more items through LoadCallback. The singleton is created lazily with double-checked
 * locking on a volatile field. The loader is held only through a WeakReference, so once nothing
 * else references it, getCallback returns null.
 */
package com.cyvolio.shortvideo.share;

import com.cyvolio.shortvideo.video.ShortVideo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VideoListCache {
    public interface VideoLoader {
        /**
         * 加载列表数据
         */
        void load(LoadCallback callback);
    }

    public interface LoadCallback {
        /**
         * 回调
         */
        void onVideosLoaded(List<ShortVideo> videos, boolean noMoreData);
    }

    private static volatile VideoListCache instance;
    private List<ShortVideo> videos = new ArrayList<ShortVideo>();
    private int selectedIndex;
    private WeakReference<VideoLoader> callback;

    private VideoListCache() {
    }

    public static VideoListCache getInstance() {
        if (null == instance) {
            synchronized (VideoListCache.class) {
                if (null == instance) {
                    instance = new VideoListCache();
                }
            }
        }

        return instance;
    }

    /**
     * 用新的视频列表替换缓存的列表
     */
    public void replaceVideos(List<ShortVideo> videos) {
        // Copies the elements into the cache's own list, so later changes to the caller's list do
        // not show here. Passing null just empties the cache.
        this.videos.clear();
        if (videos != null) {
            this.videos.addAll(videos);
        }
    }

    /**
     * Returns the live internal list, so any edit by the caller changes the cache directly.
     */
    public List<ShortVideo> getVideos() {
        return this.videos;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public void setCallback(VideoLoader loader) {
        this.callback = new WeakReference<VideoLoader>(loader);
    }

    public VideoLoader getCallback() {
        return null == this.callback ? null : this.callback.get();
    }

    /**
     * Empties the list, rewinds the index to 0 and clears the weak reference, so getCallback
     * returns null until setCallback runs again.
     */
    public void reset() {
        this.videos.clear();
        this.selectedIndex = 0;

        if (null != this.callback) {
            this.callback.clear();
        }
    }
}
