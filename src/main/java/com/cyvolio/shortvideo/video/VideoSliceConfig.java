/*
 * Serializable value object carrying a path, a duration, total and index counts and a time value,
 * with plain getters and setters; it exposes its own simple class name as a string constant.
 */
package com.cyvolio.shortvideo.video;

import java.io.Serializable;

public class VideoSliceConfig implements Serializable {
    /**
     * Holds "VideoSliceConfig", taken from the class at runtime.
     */
    public static final String VIDEO_SLICE_CONFIG=VideoSliceConfig.class.getSimpleName();

    private String path;

    private long duration;

    private int total;

    private int index;

    private int time;

    /**
     * Leaves duration and time at 0 until their setters are called.
     */
    public VideoSliceConfig(String path,int total,int index){
        this.path=path;
        this.total=total;
        this.index=index;
    }

    public VideoSliceConfig(String path,long duration,int total,int index,int time){
        this.path=path;
        this.duration=duration;
        this.total=total;
        this.index=index;
        this.time=time;
    }


    public long getDuration() {
        return duration;
    }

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
