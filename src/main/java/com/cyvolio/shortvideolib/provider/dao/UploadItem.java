/*
 * Holds one upload record and maps it to and from a database row. convertToContents packs all ten
 * fields into ContentValues keyed by column name. initFromCursor reads the same columns back from
 * the cursor's current row through the setters. The two methods must use identical column names,
 * or a saved item will not read back unchanged.
 */
package com.cyvolio.shortvideolib.provider.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvolio.shortvideolib.provider.AbsCursorHelper;

import java.io.Serializable;

/**
* 上传
*/
public class UploadItem extends AbsCursorHelper implements Serializable {
    /**
     * Row key, written to and read from the _id column. It stays null until the one-argument
     * constructor, the full constructor, setId or initFromCursor sets it.
     */
    private Long id;
    private String gcid;
    private String token;
    private String fileAbsolutePath;
    private String fileSummary;
    private String title;
    private String topic;
    /**
     * Time, progress and state are boxed, so an item built with the no-argument constructor
     * carries null for them until they are set.
     */
    private Long uploadTime;
    private Integer uploadProgress;
    private Integer uploadState;

    public UploadItem() {
    }

    public UploadItem(Long id) {
        this.id = id;
    }

    /**
     * Assigns every field in the same order as the ten columns that convertToContents writes; no
     * value is checked.
     */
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

    @Override
    public ContentValues convertToContents() {
        // Each key here must match the name initFromCursor reads, or the stored value will not
        // come back. A field that is still null goes in as a null value.
        ContentValues cv = new ContentValues();
        cv.put("_id", getId());
        cv.put("GCID", getGcid());
        cv.put("TOKEN", getToken());
        cv.put("FILE_ABSOLUTE_PATH", getFileAbsolutePath());
        cv.put("FILE_SUMMARY", getFileSummary());
        cv.put("TITLE", getTitle());
        cv.put("TOPIC", getTopic());
        cv.put("UPLOAD_TIME", getUploadTime());
        cv.put("UPLOAD_PROGRESS", getUploadProgress());
        cv.put("UPLOAD_STATE", getUploadState());
        return cv;
    }

    public String getFileAbsolutePath() {
        return fileAbsolutePath;
    }

    public String getFileSummary() {
        return fileSummary;
    }

    public String getGcid() {
        return gcid;
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getToken() {
        return token;
    }

    public String getTopic() {
        return topic;
    }

    public Integer getUploadProgress() {
        return uploadProgress;
    }

    public Integer getUploadState() {
        return uploadState;
    }

    public Long getUploadTime() {
        return uploadTime;
    }

    @Override
    public void initFromCursor(Cursor cursor) {
        // Reads from the cursor's current row, so the caller must move the cursor onto a row
        // first. getColumnIndex gives -1 for any column the query did not select.
        setId(cursor.getLong(cursor.getColumnIndex("_id")));
        setGcid(cursor.getString(cursor.getColumnIndex("GCID")));
        setToken(cursor.getString(cursor.getColumnIndex("TOKEN")));
        setFileAbsolutePath(cursor.getString(cursor.getColumnIndex("FILE_ABSOLUTE_PATH")));
        setFileSummary(cursor.getString(cursor.getColumnIndex("FILE_SUMMARY")));
        setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
        setTopic(cursor.getString(cursor.getColumnIndex("TOPIC")));
        // getLong and getInt return primitives that are boxed into the fields. After this call the
        // three numeric fields therefore hold numbers, never null.
        setUploadTime(cursor.getLong(cursor.getColumnIndex("UPLOAD_TIME")));
        setUploadProgress(cursor.getInt(cursor.getColumnIndex("UPLOAD_PROGRESS")));
        setUploadState(cursor.getInt(cursor.getColumnIndex("UPLOAD_STATE")));
    }

    public void setFileAbsolutePath(String fileAbsolutePath) {
        this.fileAbsolutePath = fileAbsolutePath;
    }

    public void setFileSummary(String fileSummary) {
        this.fileSummary = fileSummary;
    }

    public void setGcid(String gcid) {
        this.gcid = gcid;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setUploadProgress(Integer uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    public void setUploadState(Integer uploadState) {
        this.uploadState = uploadState;
    }

    public void setUploadTime(Long uploadTime) {
        this.uploadTime = uploadTime;
    }
}
