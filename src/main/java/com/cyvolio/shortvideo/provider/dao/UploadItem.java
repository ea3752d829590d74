package com.cyvolio.shortvideo.provider.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvolio.shortvideo.provider.AbsCursorHelper;

import java.io.Serializable;

/**
 * One upload of a local video: its file, title and topic, when it started, and its progress and state (an UploadMission.UploadState ordinal).
 */
public class UploadItem extends AbsCursorHelper implements Serializable {

    private Long id;
    private String gcid;
    private String token;
    private String fileAbsolutePath;
    private String fileSummary;
    private String title;
    private String topic;
    private Long uploadTime;
    private Integer uploadProgress;
    private Integer uploadState;

    public UploadItem() {
    }

    public UploadItem(Long id) {
        this.id = id;
    }

    public UploadItem(Long id, String gcid, String token, String fileAbsolutePath, String fileSummary, String title, String topic, Long uploadTime, Integer uploadProgress, Integer uploadState) {
        this.id = id;
        this.gcid = gcid;
        this.token = token;
        this.fileAbsolutePath = fileAbsolutePath;
        this.fileSummary = fileSummary;
        this.title = title;
        this.topic = topic;
        this.uploadTime = uploadTime;
        this.uploadProgress = uploadProgress;
        this.uploadState = uploadState;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGcid() {
        return gcid;
    }

    public void setGcid(String gcid) {
        this.gcid = gcid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFileAbsolutePath() {
        return fileAbsolutePath;
    }

    public void setFileAbsolutePath(String fileAbsolutePath) {
        this.fileAbsolutePath = fileAbsolutePath;
    }

    public String getFileSummary() {
        return fileSummary;
    }

    public void setFileSummary(String fileSummary) {
        this.fileSummary = fileSummary;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public Long getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(Long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public Integer getUploadProgress() {
        return uploadProgress;
    }

    public void setUploadProgress(Integer uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    public Integer getUploadState() {
        return uploadState;
    }

    public void setUploadState(Integer uploadState) {
        this.uploadState = uploadState;
    }

    @Override
    public ContentValues convertToContents() {
        ContentValues cv = new ContentValues();
        cv.put(UploadItemDao.Properties.Id.columnName, getId());
        cv.put(UploadItemDao.Properties.Gcid.columnName, getGcid());
        cv.put(UploadItemDao.Properties.Token.columnName, getToken());
        cv.put(UploadItemDao.Properties.FileAbsolutePath.columnName, getFileAbsolutePath());
        cv.put(UploadItemDao.Properties.FileSummary.columnName, getFileSummary());
        cv.put(UploadItemDao.Properties.Title.columnName, getTitle());
        cv.put(UploadItemDao.Properties.Topic.columnName, getTopic());
        cv.put(UploadItemDao.Properties.UploadTime.columnName, getUploadTime());
        cv.put(UploadItemDao.Properties.UploadProgress.columnName, getUploadProgress());
        cv.put(UploadItemDao.Properties.UploadState.columnName, getUploadState());
        return cv;
    }

    @Override
    public void initFromCursor(Cursor cursor) {
        // Columns left out of the projection or stored as NULL stay null.
        int idIndex = cursor.getColumnIndex(UploadItemDao.Properties.Id.columnName);
        setId(idIndex < 0 || cursor.isNull(idIndex) ? null : cursor.getLong(idIndex));
        int gcidIndex = cursor.getColumnIndex(UploadItemDao.Properties.Gcid.columnName);
        setGcid(gcidIndex < 0 || cursor.isNull(gcidIndex) ? null : cursor.getString(gcidIndex));
        int tokenIndex = cursor.getColumnIndex(UploadItemDao.Properties.Token.columnName);
        setToken(tokenIndex < 0 || cursor.isNull(tokenIndex) ? null : cursor.getString(tokenIndex));
        int fileAbsolutePathIndex = cursor.getColumnIndex(UploadItemDao.Properties.FileAbsolutePath.columnName);
        setFileAbsolutePath(fileAbsolutePathIndex < 0 || cursor.isNull(fileAbsolutePathIndex) ? null : cursor.getString(fileAbsolutePathIndex));
        int fileSummaryIndex = cursor.getColumnIndex(UploadItemDao.Properties.FileSummary.columnName);
        setFileSummary(fileSummaryIndex < 0 || cursor.isNull(fileSummaryIndex) ? null : cursor.getString(fileSummaryIndex));
        int titleIndex = cursor.getColumnIndex(UploadItemDao.Properties.Title.columnName);
        setTitle(titleIndex < 0 || cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex));
        int topicIndex = cursor.getColumnIndex(UploadItemDao.Properties.Topic.columnName);
        setTopic(topicIndex < 0 || cursor.isNull(topicIndex) ? null : cursor.getString(topicIndex));
        int uploadTimeIndex = cursor.getColumnIndex(UploadItemDao.Properties.UploadTime.columnName);
        setUploadTime(uploadTimeIndex < 0 || cursor.isNull(uploadTimeIndex) ? null : cursor.getLong(uploadTimeIndex));
        int uploadProgressIndex = cursor.getColumnIndex(UploadItemDao.Properties.UploadProgress.columnName);
        setUploadProgress(uploadProgressIndex < 0 || cursor.isNull(uploadProgressIndex) ? null : cursor.getInt(uploadProgressIndex));
        int uploadStateIndex = cursor.getColumnIndex(UploadItemDao.Properties.UploadState.columnName);
        setUploadState(uploadStateIndex < 0 || cursor.isNull(uploadStateIndex) ? null : cursor.getInt(uploadStateIndex));
    }
}
