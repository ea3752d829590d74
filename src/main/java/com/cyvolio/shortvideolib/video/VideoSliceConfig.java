/*
 * Mutable Serializable holder for one video slice's path, duration, total, index and time. The
 * three-argument constructor leaves duration and time at 0, and the setters can change any field
 * later.
 */
package com.cyvolio.shortvideolib.video;

import java.io.Serializable;

public class VideoSliceConfig implements Serializable{
    /**
     * The key string is the simple class name, "VideoSliceConfig".
     */
    public final static String VIDEO_SLICE_CONFIG = VideoSliceConfig.class.getSimpleName();

    private String path;
    private long duration;
    private int total,index,time;
    /**
     * @param path video slice path
     */
    public VideoSliceConfig(String path, int total, int page) {
        this.path = path;
        this.total = total;
        // The page argument is stored as index, and getIndex returns it.
        this.index = page;
    }
    /**
     * @param path video slice path
     */
    public VideoSliceConfig(String path, long duration, int total,
            int page, int time) {
        this.path = path;
        this.duration = duration;
        this.total = total;
        this.index = page;
        // Here duration is a long, while time is an int.
        this.time = time;
    }
    public long getDuration() {
        return  duration;
    }
    /**
     * @return current page index
     */
    public int getIndex() {
        return index;
    }
    public String getPath() {
        return path;
    }
    public int getTime() {
        return time;
    }
    public int getTotal() {
        return total;
    }
    public void setDuration(long duration) {
        this.duration = duration;
    }
    public void setIndex(int index) {
        this.index = index;
    }
    public void setPath(String path) {
        this.path = path;
    }
    public void setTime(int time) {
        this.time = time;
    }
    public void setTotal(int total) {
        this.total = total;
    }
    
}
