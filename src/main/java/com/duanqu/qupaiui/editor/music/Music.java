/*
 * Plain mutable holder for one music track's metadata: ids, size, title, artist, album, duration,
 * file path, cover and a ringtone flag. Each private field has one getter and one setter that
 * store and return the value as given, with no checks. Fields that were never set therefore read
 * as 0, null or false.
 */
package com.duanqu.qupaiui.editor.music;

import android.net.Uri;

public class Music {
    private long mMusicId;
    private long mSize;
    private String mTitle;
    private String mArtist;
    private long mDuration;
    private String mPath;
    /**
     * The cover is held twice, as a Uri here and as a path in mCoverPath. Each has its own setter,
     * so setting one never updates the other.
     */
    private Uri mCoverUri;
    private boolean mIsRingTone;

    private String mCoverPath;

    private String mAlbum;
    /**
     * The numeric album id sits beside the album name in mAlbum, and each is set on its own.
     */
    private long   mAlbumId;

    public String getAlbum() {
        return mAlbum;
    }

    public long getAlbumId() {
        return mAlbumId;
    }

    public String getArtist() {
        return mArtist;
    }

    public String getCoverPath() {
        return mCoverPath;
    }

    public Uri getCoverUri() {
        return mCoverUri;
    }

    public long getDuration() {
        return mDuration;
    }

    public long getMusicId() {
        return mMusicId;
    }

    public String getPath() {
        return mPath;
    }

    public long getSize() {
        return mSize;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isRingTone() {
        return mIsRingTone;
    }

    public void setAlbum(String album) {
        mAlbum = album;
    }

    public void setAlbumId(long id) {
        mAlbumId = id;
    }

    public void setArtist(String artist) {
        mArtist = artist;
    }

    public void setCoverPath(String coverPath) {
        mCoverPath = coverPath;
    }

    public void setCoverUri(Uri coverUri) {
        mCoverUri = coverUri;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setMusicId(long musicId) {
        mMusicId = musicId;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public void setRingTone(boolean ring) {
        mIsRingTone = ring;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
