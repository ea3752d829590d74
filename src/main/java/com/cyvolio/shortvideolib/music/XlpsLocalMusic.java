/*
 * Mutable holder for one local music track. MusicScaner fills it from a media store row and the
 * file on disk, and MusicUtil.copyToMusicDir reads it. It does no validation, and each field keeps
 * Java's default (0, false or null) until its setter is called.
 */
package com.cyvolio.shortvideolib.music;

import android.net.Uri;

public class XlpsLocalMusic {

    /**
     * Media store _ID of the track; copyToMusicDir also names the folder song_<id> after it.
     */
    private long mMusicId;
    private long mAlbumId;
    private String mArtist;
    /**
     * Scanned entries carry the file name, with a trailing .mp3 removed.
     */
    private String mTitle;
    private String mAlbum;
    private long mSize;
    private String mPath;
    private boolean mIsRingTone;
    /**
     * Album art content URI, or null when no art decoded.
     */
    private Uri mCoverUri;
    /**
     * File path behind the cover URI. copyToMusicDir replaces a path that does not exist with an
     * empty string, meaning no icon.
     */
    private String mCoverPath;
    /**
     * Scanned entries get this from MediaUtils.getMediaDuration on the file.
     */
    private long mDuration;
    /**
     * Scanned entries hold the file's modification time here, not the store's DATE_ADDED.
     */
    private long mCreateTime;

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

    public long getCreateTime() {
        return mCreateTime;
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

    public void setAlbumId(long albumId) {
        mAlbumId = albumId;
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

    public void setCreateTime(long createTime) {
        mCreateTime = createTime;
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

    public void setRingTone(boolean isRingTone) {
        mIsRingTone = isRingTone;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
