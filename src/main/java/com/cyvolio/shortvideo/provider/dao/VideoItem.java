package com.cyvolio.shortvideo.provider.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvolio.shortvideo.provider.AbsCursorHelper;

import java.io.Serializable;

/**
 * A video file found on the device: where it lies, which app made it, its size and length (ms).
 */
public class VideoItem extends AbsCursorHelper implements Serializable {

    private Long id;
    private String gcid;
    private String appName;
    private String packageName;
    private String fileName;
    private String fileAbsolutePath;
    private Long modifyTime;
    private Long fileSize;
    private Long duration;

    public VideoItem() {
    }

    public VideoItem(Long id) {
        this.id = id;
    }

    public VideoItem(Long id, String gcid, String appName, String packageName, String fileName, String fileAbsolutePath, Long modifyTime, Long fileSize, Long duration) {
        this.id = id;
        this.gcid = gcid;
        this.appName = appName;
        this.packageName = packageName;
        this.fileName = fileName;
        this.fileAbsolutePath = fileAbsolutePath;
        this.modifyTime = modifyTime;
        this.fileSize = fileSize;
        this.duration = duration;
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

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileAbsolutePath() {
        return fileAbsolutePath;
    }

    public void setFileAbsolutePath(String fileAbsolutePath) {
        this.fileAbsolutePath = fileAbsolutePath;
    }

    public Long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    @Override
    public ContentValues convertToContents() {
        ContentValues cv = new ContentValues();
        cv.put(VideoItemDao.Properties.Id.columnName, getId());
        cv.put(VideoItemDao.Properties.Gcid.columnName, getGcid());
        cv.put(VideoItemDao.Properties.AppName.columnName, getAppName());
        cv.put(VideoItemDao.Properties.PackageName.columnName, getPackageName());
        cv.put(VideoItemDao.Properties.FileName.columnName, getFileName());
        cv.put(VideoItemDao.Properties.FileAbsolutePath.columnName, getFileAbsolutePath());
        cv.put(VideoItemDao.Properties.ModifyTime.columnName, getModifyTime());
        cv.put(VideoItemDao.Properties.FileSize.columnName, getFileSize());
        cv.put(VideoItemDao.Properties.Duration.columnName, getDuration());
        return cv;
    }

    @Override
    public void initFromCursor(Cursor cursor) {
        // Columns left out of the projection or stored as NULL stay null.
        int idIndex = cursor.getColumnIndex(VideoItemDao.Properties.Id.columnName);
        setId(idIndex < 0 || cursor.isNull(idIndex) ? null : cursor.getLong(idIndex));
        int gcidIndex = cursor.getColumnIndex(VideoItemDao.Properties.Gcid.columnName);
        setGcid(gcidIndex < 0 || cursor.isNull(gcidIndex) ? null : cursor.getString(gcidIndex));
        int appNameIndex = cursor.getColumnIndex(VideoItemDao.Properties.AppName.columnName);
        setAppName(appNameIndex < 0 || cursor.isNull(appNameIndex) ? null : cursor.getString(appNameIndex));
        int packageNameIndex = cursor.getColumnIndex(VideoItemDao.Properties.PackageName.columnName);
        setPackageName(packageNameIndex < 0 || cursor.isNull(packageNameIndex) ? null : cursor.getString(packageNameIndex));
        int fileNameIndex = cursor.getColumnIndex(VideoItemDao.Properties.FileName.columnName);
        setFileName(fileNameIndex < 0 || cursor.isNull(fileNameIndex) ? null : cursor.getString(fileNameIndex));
        int fileAbsolutePathIndex = cursor.getColumnIndex(VideoItemDao.Properties.FileAbsolutePath.columnName);
        setFileAbsolutePath(fileAbsolutePathIndex < 0 || cursor.isNull(fileAbsolutePathIndex) ? null : cursor.getString(fileAbsolutePathIndex));
        int modifyTimeIndex = cursor.getColumnIndex(VideoItemDao.Properties.ModifyTime.columnName);
        setModifyTime(modifyTimeIndex < 0 || cursor.isNull(modifyTimeIndex) ? null : cursor.getLong(modifyTimeIndex));
        int fileSizeIndex = cursor.getColumnIndex(VideoItemDao.Properties.FileSize.columnName);
        setFileSize(fileSizeIndex < 0 || cursor.isNull(fileSizeIndex) ? null : cursor.getLong(fileSizeIndex));
        int durationIndex = cursor.getColumnIndex(VideoItemDao.Properties.Duration.columnName);
        setDuration(durationIndex < 0 || cursor.isNull(durationIndex) ? null : cursor.getLong(durationIndex));
    }
}
