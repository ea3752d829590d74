/*
 * Entity for one VERSION_INFO row, keyed by its description, with convertToContents and
 * initFromCursor mapping it to and from ContentValues and a cursor row by column name.
 */
package com.cyvolio.shortvideo.provider.dao.scan;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvolio.shortvideo.provider.AbsCursorHelper;

import java.io.Serializable;

public class VersionInfo extends AbsCursorHelper implements Serializable {

    private String description;
    private Long maxOpver;

    public VersionInfo() {
    }

    /**
     * Arguments follow the table's column order, which VersionInfoDao.readEntity relies on when it
     * builds an entity.
     */
    public VersionInfo(Long maxOpver, String description) {
        this.maxOpver = maxOpver;
        this.description = description;
    }

    public VersionInfo(String description) {
        this.description = description;
    }

    @Override
    public ContentValues convertToContents() {
        ContentValues values = new ContentValues();
        values.put(VersionInfoDao.Properties.MaxOpver.columnName, this.getMaxOpver());
        values.put(VersionInfoDao.Properties.Description.columnName, this.getDescription());
        return values;
    }

    public String getDescription() {
        return this.description;
    }

    public Long getMaxOpver() {
        return this.maxOpver;
    }

    @Override
    public void initFromCursor(Cursor cursor) {
        // Unlike VersionInfoDao.readEntity, which keeps a NULL MAX_OPVER as null, this path always
        // sets maxOpver to a number because getLong returns a primitive.
        setMaxOpver(cursor.getLong(cursor.getColumnIndex(VersionInfoDao.Properties.MaxOpver.columnName)));
        setDescription(cursor.getString(cursor.getColumnIndex(VersionInfoDao.Properties.Description.columnName)));
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMaxOpver(Long maxOpver) {
        this.maxOpver = maxOpver;
    }
}
