package com.cyvolio.shortvideolib.provider.dao.scan;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvolio.shortvideolib.provider.AbsCursorHelper;

import java.io.Serializable;

/**
 * configuration parameter of app scan config
 */

public class AppScanConfig extends AbsCursorHelper implements Serializable {

    /**
     * id
     */
    private Long dirId;

    /**
     * app info id
     */
    private Long appId;
    /**
     * directory name
     */
    private String dirName;
    /**
     * directory type
     */
    private Integer dirType;
    /**
     * sub directory
     */
    private String subDirName;
    /**
     * sub directory flag
     */
    private String subDirFlag;
    /**
     * direct name
     */
    private String directName;
    /**
     * app dir tag
     */
    private String appDirTag;
    /**
     * app scan state
     */
    private String state;
    /**
     * app directory path
     */
    private String appDirPath;

    /**
     * A flag that was never set is written as false by convertToContents.
     */
    private Boolean notification;

    private Boolean userModified;

    /**
     * Leaves every field null, including notification and userModified.
     */
    public AppScanConfig() {

    }

    /**
     * constructor
     *
     * @param dirId id
     */
    public AppScanConfig(Long dirId) {
        this.dirId = dirId;
    }

    /**
     * constructor
     *
     * @param dirId        id
     * @param appId        app id
     * @param dirName      directory name
     * @param dirType      directory type
     * @param subDirName   sub dir name
     * @param subDirFlag   sub dir flag
     * @param directName   directory name
     * @param appDirTag    app directory tag
     * @param state        app scan state
     * @param appDirPath   app directory path
     */
    public AppScanConfig(Long dirId, Long appId, String dirName, Integer dirType, String
            subDirName, String subDirFlag, String directName, String appDirTag, String state,
                         String appDirPath, Boolean notification, Boolean userModified) {
        // Assigns all twelve fields as given; null flags are kept and written as false by
        // convertToContents.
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

    /**
     * Writes the two flags as the strings "1"/"0"; a flag that was never set is written as "0".
     */
    @Override
    public ContentValues convertToContents() {
        final ContentValues values = new ContentValues();
        // All twelve columns are put, null values included, so these values replace every column
        // they are applied to.
        values.put("DIR_ID", getDirId());
        values.put("APP_ID", getAppId());
        values.put("DIR_NAME", getDirName());
        values.put("DIR_TYPE", getDirType());
        values.put("SUB_DIR_NAME", getSubDirName());
        values.put("SUB_DIR_FLAG", getSubDirFlag());
        values.put("DIRECT_NAME", getDirectName());
        values.put("APP_DIR_TAG", getAppDirTag());
        values.put("STATE", getState());
        values.put("APP_DIR_PATH", getAppDirPath());
        values.put("NOTIFICATION", Boolean.TRUE.equals(getNotification()) ? "1" : "0");
        values.put("USER_MODIFIED", Boolean.TRUE.equals(getUserModified()) ? "1" : "0");
        return values;
    }

    public String getAppDirPath() {
        return appDirPath;
    }

    public String getAppDirTag() {
        return appDirTag;
    }

    public Long getAppId() {
        return appId;
    }

    public Long getDirId() {
        return dirId;
    }

    public String getDirName() {
        return dirName;
    }

    public Integer getDirType() {
        return dirType;
    }

    public String getDirectName() {
        return directName;
    }

    public Boolean getNotification() {
        return notification;
    }

    public String getState() {
        return state;
    }

    public String getSubDirFlag() {
        return subDirFlag;
    }

    public String getSubDirName() {
        return subDirName;
    }

    public Boolean getUserModified() {
        return userModified;
    }

    /**
     * The cursor must be on a row and expose every column named here, which the
     * AppScanConfigDataUtils projection supplies. getLong and getInt return primitives, so the
     * Long and Integer fields are never null after this call.
     */
    @Override
    public void initFromCursor(Cursor cursor) {
        setDirId(cursor.getLong(cursor.getColumnIndex("DIR_ID")));
        setAppId(cursor.getLong(cursor.getColumnIndex("APP_ID")));
        setDirName(cursor.getString(cursor.getColumnIndex("DIR_NAME")));
        setDirType(cursor.getInt(cursor.getColumnIndex("DIR_TYPE")));
        setSubDirName(cursor.getString(cursor.getColumnIndex("SUB_DIR_NAME")));
        setSubDirFlag(cursor.getString(cursor.getColumnIndex("SUB_DIR_FLAG")));
        setDirectName(cursor.getString(cursor.getColumnIndex("DIRECT_NAME")));
        setAppDirTag(cursor.getString(cursor.getColumnIndex("APP_DIR_TAG")));
        setState(cursor.getString(cursor.getColumnIndex("STATE")));
        setAppDirPath(cursor.getString(cursor.getColumnIndex("APP_DIR_PATH")));
        // Any nonzero value reads as true, so the "1"/"0" written by convertToContents
        // round-trips.
        setNotification(cursor.getInt(cursor.getColumnIndex("NOTIFICATION")) != 0 ? true : false);
        setUserModified(cursor.getInt(cursor.getColumnIndex("USER_MODIFIED")) != 0 ? true : false);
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
