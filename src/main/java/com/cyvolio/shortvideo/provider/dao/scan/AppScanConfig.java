/*
 * Carries one directory scan rule tied to an app id and maps it to and from Android database
 * types. convertToContents writes every field under the column names from
 * AppScanConfigDao.Properties, and initFromCursor reads the same names back from the cursor's
 * current row. Strings and numbers round-trip directly. The two Boolean flags do not: on the way
 * back they are read with getInt and compared with zero, so a flag that was null in memory returns
 * as false.
 */
package com.cyvolio.shortvideo.provider.dao.scan;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvolio.shortvideo.provider.AbsCursorHelper;

import java.io.Serializable;

public class AppScanConfig extends AbsCursorHelper implements Serializable {

    private String appDirPath;
    private String appDirTag;
    private Long appId;
    /**
     * dirId is the key taken by the one-argument constructor; like appId and dirType it is never
     * null after initFromCursor, since the cursor getters return primitives that are autoboxed.
     */
    private Long dirId;
    private String dirName;
    private Integer dirType;
    private String directName;
    /**
     * notification and userModified are three-state in memory (null, true, false) but only
     * two-state once stored, because convertToContents folds null into false.
     */
    private Boolean notification;
    private String state;
    private String subDirFlag;
    private String subDirName;
    private Boolean userModified;

    public AppScanConfig() {
    }

    public AppScanConfig(Long dirId) {
        this.dirId = dirId;
    }

    /**
     * Parameters run in the same order as the puts in convertToContents and the reads in
     * initFromCursor, not in field declaration order, so keep all three in step when adding a
     * column.
     */
    public AppScanConfig(Long dirId, Long appId, String dirName, Integer dirType, String subDirName, String subDirFlag, String directName, String appDirTag, String state, String appDirPath, Boolean notification, Boolean userModified) {
        this.dirId = dirId;
        this.appId = appId;
        this.dirName = dirName;
        this.dirType = dirType;
        this.subDirName = subDirName;
        this.subDirFlag = subDirFlag;
        this.directName = directName;
        this.appDirTag = appDirTag;
        this.state = state;
        this.appDirPath = appDirPath;
        this.notification = notification;
        this.userModified = userModified;
    }

    @Override
    public ContentValues convertToContents() {
        ContentValues values = new ContentValues();
        // Null String, Long and Integer fields are put as null values rather than left out of the
        // map.
        values.put(AppScanConfigDao.Properties.DirId.columnName, this.getDirId());
        values.put(AppScanConfigDao.Properties.AppId.columnName, this.getAppId());
        values.put(AppScanConfigDao.Properties.DirName.columnName, this.getDirName());
        values.put(AppScanConfigDao.Properties.DirType.columnName, this.getDirType());
        values.put(AppScanConfigDao.Properties.SubDirName.columnName, this.getSubDirName());
        values.put(AppScanConfigDao.Properties.SubDirFlag.columnName, this.getSubDirFlag());
        values.put(AppScanConfigDao.Properties.DirectName.columnName, this.getDirectName());
        values.put(AppScanConfigDao.Properties.AppDirTag.columnName, this.getAppDirTag());
        values.put(AppScanConfigDao.Properties.State.columnName, this.getState());
        values.put(AppScanConfigDao.Properties.AppDirPath.columnName, this.getAppDirPath());
        // A flag that was never set is written as false. They are stored as the strings "1" and "0".
        values.put(AppScanConfigDao.Properties.Notification.columnName, Boolean.TRUE.equals(this.getNotification()) ? "1" : "0");
        values.put(AppScanConfigDao.Properties.UserModified.columnName, Boolean.TRUE.equals(this.getUserModified()) ? "1" : "0");
        return values;
    }

    public String getAppDirPath() {
        return this.appDirPath;
    }

    public String getAppDirTag() {
        return this.appDirTag;
    }

    public Long getAppId() {
        return this.appId;
    }

    public Long getDirId() {
        return this.dirId;
    }

    public String getDirName() {
        return this.dirName;
    }

    public Integer getDirType() {
        return this.dirType;
    }

    public String getDirectName() {
        return this.directName;
    }

    public Boolean getNotification() {
        return this.notification;
    }

    public String getState() {
        return this.state;
    }

    public String getSubDirFlag() {
        return this.subDirFlag;
    }

    public String getSubDirName() {
        return this.subDirName;
    }

    public Boolean getUserModified() {
        return this.userModified;
    }

    @Override
    public void initFromCursor(Cursor cursor) {
        // Each column is found by name, so column order in the query does not matter, but the
        // cursor must already sit on a row.
        setDirId(cursor.getLong(cursor.getColumnIndex(AppScanConfigDao.Properties.DirId.columnName)));
        setAppId(cursor.getLong(cursor.getColumnIndex(AppScanConfigDao.Properties.AppId.columnName)));
        setDirName(cursor.getString(cursor.getColumnIndex(AppScanConfigDao.Properties.DirName.columnName)));
        // getInt yields a primitive, so dirType is set to a number here even where the column held
        // NULL.
        setDirType(cursor.getInt(cursor.getColumnIndex(AppScanConfigDao.Properties.DirType.columnName)));
        setSubDirName(cursor.getString(cursor.getColumnIndex(AppScanConfigDao.Properties.SubDirName.columnName)));
        setSubDirFlag(cursor.getString(cursor.getColumnIndex(AppScanConfigDao.Properties.SubDirFlag.columnName)));
        setDirectName(cursor.getString(cursor.getColumnIndex(AppScanConfigDao.Properties.DirectName.columnName)));
        setAppDirTag(cursor.getString(cursor.getColumnIndex(AppScanConfigDao.Properties.AppDirTag.columnName)));
        setState(cursor.getString(cursor.getColumnIndex(AppScanConfigDao.Properties.State.columnName)));
        setAppDirPath(cursor.getString(cursor.getColumnIndex(AppScanConfigDao.Properties.AppDirPath.columnName)));
        // Any non-zero integer reads as true; a row written by convertToContents holds "1" or "0",
        // which SQLite converts to 1 or 0, giving true or false.
        setNotification(cursor.getInt(cursor.getColumnIndex(AppScanConfigDao.Properties.Notification.columnName)) != 0);
        setUserModified(cursor.getInt(cursor.getColumnIndex(AppScanConfigDao.Properties.UserModified.columnName)) != 0);
    }

    public void setAppDirPath(String appDirPath) {
        this.appDirPath = appDirPath;
    }

    public void setAppDirTag(String appDirTag) {
        this.appDirTag = appDirTag;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public void setDirId(Long dirId) {
        this.dirId = dirId;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public void setDirType(Integer dirType) {
        this.dirType = dirType;
    }

    public void setDirectName(String directName) {
        this.directName = directName;
    }

    public void setNotification(Boolean notification) {
        this.notification = notification;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setSubDirFlag(String subDirFlag) {
        this.subDirFlag = subDirFlag;
    }

    public void setSubDirName(String subDirName) {
        this.subDirName = subDirName;
    }

    public void setUserModified(Boolean userModified) {
        this.userModified = userModified;
    }
}
