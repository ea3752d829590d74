/*
 * Holds one collected app record and maps it to and from a database row through five columns.
 * convertToContents and initFromCursor must use the same names, or a stored item will not read
 * back unchanged. The key column is APP_ID, filled from appId, rather than _id.
 */
package com.cyvolio.shortvideolib.provider.dao.scan;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvolio.shortvideolib.provider.AbsCursorHelper;

import java.io.Serializable;

/**
* 收集的app信息
*/
public class AppInfo extends AbsCursorHelper implements Serializable {
    private Long appId;
    private String packageName;
    private String appName;
    private String appIcon;
    private String appTag;

    public AppInfo() {
    }

    public AppInfo(Long appId) {
        this.appId = appId;
    }

    public AppInfo(Long appId, String packageName, String appName, String appIcon, String appTag) {
        this.appId = appId;
        this.packageName = packageName;
        this.appName = appName;
        this.appIcon = appIcon;
        this.appTag = appTag;
    }

    @Override
    public ContentValues convertToContents() {
        ContentValues cv = new ContentValues();
        // appId goes in as the row key. When the no-argument constructor was used and appId was
        // never set, it is put as a null value.
        cv.put("APP_ID", getAppId());
        cv.put("PACKAGE_NAME", getPackageName());
        cv.put("APP_NAME", getAppName());
        cv.put("APP_ICON", getAppIcon());
        cv.put("APP_TAG", getAppTag());
        return cv;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public Long getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppTag() {
        return appTag;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public void initFromCursor(Cursor cursor) {
        // Reads the cursor's current row, so the cursor must be positioned on one. getColumnIndex
        // gives -1 for any column the query did not return. getLong leaves appId non-null
        // afterwards.
        setAppId(cursor.getLong(cursor.getColumnIndex("APP_ID")));
        setPackageName(cursor.getString(cursor.getColumnIndex("PACKAGE_NAME")));
        setAppName(cursor.getString(cursor.getColumnIndex("APP_NAME")));
        setAppIcon(cursor.getString(cursor.getColumnIndex("APP_ICON")));
        setAppTag(cursor.getString(cursor.getColumnIndex("APP_TAG")));
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppTag(String appTag) {
        this.appTag = appTag;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
