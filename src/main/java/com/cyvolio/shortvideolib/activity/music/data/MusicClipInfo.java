/*
 * Records a cut of a song: the clip file's path, the start time within the song and the song it
 * came from.
 */
package com.cyvolio.shortvideolib.activity.music.data;

import java.io.Serializable;

public class MusicClipInfo implements Serializable{
    private String mClipPath;
    /**
     * -1 means no start time has been set yet. isValidCliped rejects any negative value, so a
     * fresh object counts as not cut.
     */
    private long mClipStartTime = -1;
    private MusicInfo mMusicInfo;

    /**
     * Shallow copy: the path and the time are copied, but the MusicInfo object stays shared with
     * the original.
     */
    public MusicClipInfo copy(){
        MusicClipInfo musicClipInfo = new MusicClipInfo();
        musicClipInfo.mClipPath = this.mClipPath;
        musicClipInfo.mClipStartTime = this.mClipStartTime;
        musicClipInfo.mMusicInfo = this.mMusicInfo;
        return musicClipInfo;
    }

    public String getClipPath() {
        return mClipPath;
    }

    public long getClipStartTime() {
        return mClipStartTime;
    }

    public MusicInfo getMusicInfo() {
        return mMusicInfo;
    }

    public boolean isValidCliped(){
        return null != mMusicInfo && mClipStartTime >= 0;
    }

    public void setClipPath(String clipPath) {
        this.mClipPath = clipPath;
    }

    public void setClipStartTime(long clipStartTime) {
        this.mClipStartTime = clipStartTime;
    }

    public void setMusicInfo(MusicInfo musicInfo) {
        this.mMusicInfo = musicInfo;
    }
}
