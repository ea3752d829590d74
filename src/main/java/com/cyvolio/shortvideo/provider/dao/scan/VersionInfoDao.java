/*
 * greenDAO mapping for the VERSION_INFO table, whose primary key is the text DESCRIPTION column
 * rather than a row id. createTable and dropTable manage the table, bindValues writes an entity
 * into a prepared statement, and readEntity and readKey read it back from cursor columns at an
 * offset. The Properties ordinals, bind positions and cursor offsets all follow one column order:
 * MAX_OPVER first, then DESCRIPTION.
 */
package com.cyvolio.shortvideo.provider.dao.scan;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class VersionInfoDao extends AbstractDao<VersionInfo, String> {

    public static final String TABLENAME = "VERSION_INFO";

    public VersionInfoDao(DaoConfig config) {
        super(config);
    }

    public VersionInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS 'VERSION_INFO'
        // (...), so it does nothing when the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'VERSION_INFO' (" + //
                "'MAX_OPVER' INTEGER," + // 0: maxOpver
                "'DESCRIPTION' TEXT PRIMARY KEY NOT NULL );"); // 1: description
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'VERSION_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, VersionInfo entity) {
        // Clearing first matters because a null field is simply not bound; without it a reused
        // statement would keep the previous entity's value instead of writing NULL.
        stmt.clearBindings();

        Long maxOpver = entity.getMaxOpver();
        if (maxOpver != null) {
            // Bind positions are 1-based, so cursor column 0 is parameter 1.
            stmt.bindLong(1, maxOpver);
        }

        String description = entity.getDescription();
        if (description != null) {
            // If description is null nothing is bound, and the NOT NULL primary key makes the
            // insert fail.
            stmt.bindString(2, description);
        }
    }

    /** @inheritdoc */
    @Override
    public String getKey(VersionInfo entity) {
        if(entity != null) {
            return entity.getDescription();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public VersionInfo readEntity(Cursor cursor, int offset) {
        VersionInfo entity = new VersionInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // maxOpver
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // description
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VersionInfo entity, int offset) {
        entity.setMaxOpver(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDescription(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(VersionInfo entity, long rowId) {
        // The key is the description, not the SQLite row id, so rowId is ignored.
        return entity.getDescription();
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Offset + 1 is the DESCRIPTION column, which holds the key.
        return cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }

    /** Properties of entity VersionInfo.*/
    public static class Properties {
        public final static Property MaxOpver = new Property(0, Long.class, "maxOpver", false, "MAX_OPVER");
        public final static Property Description = new Property(1, String.class, "description", true, "DESCRIPTION");
    }

}
