/*
 * Holds one row of the app table as a serializable entity and converts it to and from Android
 * database types. convertToContents builds a ContentValues keyed by the column names in
 * AppInfoDao.Properties. initFromCursor reads the same names back from the cursor's current row,
 * so both directions stay in step only while those names match the table.
 */
package com.cyvolio.shortvideo.provider.dao.scan;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvolio.shortvideo.provider.AbsCursorHelper;

import java.io.Serializable;

public class AppInfo extends AbsCursorHelper implements Serializable {

    private String appIcon;
    /**
     * Boxed so an entity can exist without an id, but it is never null after initFromCursor,
     * because Cursor.getLong returns a primitive that is autoboxed.
     */
    private Long appId;
    private String appName;
    private String appTag;
    private String packageName;

    public AppInfo() {
    }

    /**
     * Key-only constructor; every other field stays null until set.
     */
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
        // Each value comes from its getter, so a null field is put into the map as a null value
        // rather than left out.
        ContentValues values = new ContentValues();
        values.put(AppInfoDao.Properties.AppId.columnName, this.getAppId());
        values.put(AppInfoDao.Properties.PackageName.columnName, this.getPackageName());
        values.put(AppInfoDao.Properties.AppName.columnName, this.getAppName());
        values.put(AppInfoDao.Properties.AppIcon.columnName, this.getAppIcon());
        values.put(AppInfoDao.Properties.AppTag.columnName, this.getAppTag());
        return values;
    }

    public String getAppIcon() {
        return this.appIcon;
    }

    public Long getAppId() {
        return this.appId;
    }

    public String getAppName() {
        return this.appName;
    }

    public String getAppTag() {
        return this.appTag;
    }

    public String getPackageName() {
        return this.packageName;
    }

    @Override
    public void initFromCursor(Cursor cursor) {
        // Columns are looked up by name, so their order in the query does not matter, but the
        // cursor must already be positioned on a row.
        setAppId(cursor.getLong(cursor.getColumnIndex(AppInfoDao.Properties.AppId.columnName)));
        setPackageName(cursor.getString(cursor.getColumnIndex(AppInfoDao.Properties.PackageName.columnName)));
        setAppName(cursor.getString(cursor.getColumnIndex(AppInfoDao.Properties.AppName.columnName)));
        setAppIcon(cursor.getString(cursor.getColumnIndex(AppInfoDao.Properties.AppIcon.columnName)));
        setAppTag(cursor.getString(cursor.getColumnIndex(AppInfoDao.Properties.AppTag.columnName)));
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
