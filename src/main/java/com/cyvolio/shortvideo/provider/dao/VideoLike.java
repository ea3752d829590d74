/*
 * Holds one liked-video row, made of a row id and the video's id, and converts it to ContentValues
 * for writing and back from a Cursor for reading. Both directions use the DAO's column names, so a
 * row written by convertToContents can be read back by initFromCursor.
 */
package com.cyvolio.shortvideo.provider.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvolio.shortvideo.provider.AbsCursorHelper;

import java.io.Serializable;

public class VideoLike extends AbsCursorHelper implements Serializable {

    private Long id;
    private String videoId;

    public VideoLike() {
    }

    public VideoLike(Long id) {
        this.id = id;
    }

    public VideoLike(Long id, String videoId) {
        this.id = id;
        this.videoId = videoId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public ContentValues convertToContents() {
        ContentValues cv = new ContentValues();
        // A null id is put as a null value rather than being left out of the values.
        cv.put(VideoLikeDao.Properties.Id.columnName, getId());
        cv.put(VideoLikeDao.Properties.VideoId.columnName, getVideoId());
        return cv;
    }

    @Override
    public void initFromCursor(Cursor cursor) {
        // Both columns must be in the cursor's projection; getLong returns a primitive, so the id
        // read back is never null.
        setId(cursor.getLong(cursor.getColumnIndex(VideoLikeDao.Properties.Id.columnName)));
        setVideoId(cursor.getString(cursor.getColumnIndex(VideoLikeDao.Properties.VideoId.columnName)));
    }
}
