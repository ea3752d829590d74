package com.cyvolio.shortvideo.provider.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvolio.shortvideo.provider.AbsCursorHelper;

import java.io.Serializable;

/**
 * The last known like count of a video, by video id.
 */
public class VideoLikeCount extends AbsCursorHelper implements Serializable {

    private Long id;
    private String videoId;
    private Long likeCount;

    public VideoLikeCount() {
    }

    public VideoLikeCount(Long id) {
        this.id = id;
    }

    public VideoLikeCount(Long id, String videoId, Long likeCount) {
        this.id = id;
        this.videoId = videoId;
        this.likeCount = likeCount;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public Long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(Long likeCount) {
        this.likeCount = likeCount;
    }

    @Override
    public ContentValues convertToContents() {
        ContentValues cv = new ContentValues();
        cv.put(VideoLikeCountDao.Properties.Id.columnName, getId());
        cv.put(VideoLikeCountDao.Properties.VideoId.columnName, getVideoId());
        cv.put(VideoLikeCountDao.Properties.LikeCount.columnName, getLikeCount());
        return cv;
    }

    @Override
    public void initFromCursor(Cursor cursor) {
        // Columns left out of the projection or stored as NULL stay null.
        int idIndex = cursor.getColumnIndex(VideoLikeCountDao.Properties.Id.columnName);
        setId(idIndex < 0 || cursor.isNull(idIndex) ? null : cursor.getLong(idIndex));
        int videoIdIndex = cursor.getColumnIndex(VideoLikeCountDao.Properties.VideoId.columnName);
        setVideoId(videoIdIndex < 0 || cursor.isNull(videoIdIndex) ? null : cursor.getString(videoIdIndex));
        int likeCountIndex = cursor.getColumnIndex(VideoLikeCountDao.Properties.LikeCount.columnName);
        setLikeCount(likeCountIndex < 0 || cursor.isNull(likeCountIndex) ? null : cursor.getLong(likeCountIndex));
    }
}
