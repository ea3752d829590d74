package com.cyvolio.shortvideo.provider.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for VIDEO_ITEM, the local videos found on the device.
 */
public class VideoItemDao extends AbstractDao<VideoItem, Long> {

    public static final String TABLENAME = "VIDEO_ITEM";

    /**
     * Properties of entity VideoItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Gcid = new Property(1, String.class, "gcid", false, "GCID");
        public final static Property AppName = new Property(2, String.class, "appName", false, "APP_NAME");
        public final static Property PackageName = new Property(3, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property FileName = new Property(4, String.class, "fileName", false, "FILE_NAME");
        public final static Property FileAbsolutePath = new Property(5, String.class, "fileAbsolutePath", false, "FILE_ABSOLUTE_PATH");
        public final static Property ModifyTime = new Property(6, Long.class, "modifyTime", false, "MODIFY_TIME");
        public final static Property FileSize = new Property(7, Long.class, "fileSize", false, "FILE_SIZE");
        public final static Property Duration = new Property(8, Long.class, "duration", false, "DURATION");
    }

    public VideoItemDao(DaoConfig config) {
        super(config);
    }

    public VideoItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'VIDEO_ITEM' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'GCID' TEXT," + // 1: gcid
                "'APP_NAME' TEXT," + // 2: appName
                "'PACKAGE_NAME' TEXT," + // 3: packageName
                "'FILE_NAME' TEXT," + // 4: fileName
                "'FILE_ABSOLUTE_PATH' TEXT," + // 5: fileAbsolutePath
                "'MODIFY_TIME' INTEGER," + // 6: modifyTime
                "'FILE_SIZE' INTEGER," + // 7: fileSize
                "'DURATION' INTEGER );"); // 8: duration
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'VIDEO_ITEM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, VideoItem entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String gcid = entity.getGcid();
        if (gcid != null) {
            stmt.bindString(2, gcid);
        }

        String appName = entity.getAppName();
        if (appName != null) {
            stmt.bindString(3, appName);
        }

        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(4, packageName);
        }

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(5, fileName);
        }

        String fileAbsolutePath = entity.getFileAbsolutePath();
        if (fileAbsolutePath != null) {
            stmt.bindString(6, fileAbsolutePath);
        }

        Long modifyTime = entity.getModifyTime();
        if (modifyTime != null) {
            stmt.bindLong(7, modifyTime);
        }

        Long fileSize = entity.getFileSize();
        if (fileSize != null) {
            stmt.bindLong(8, fileSize);
        }

        Long duration = entity.getDuration();
        if (duration != null) {
            stmt.bindLong(9, duration);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public VideoItem readEntity(Cursor cursor, int offset) {
        VideoItem entity = new VideoItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // gcid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // appName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // packageName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fileName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // fileAbsolutePath
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // modifyTime
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // fileSize
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // duration
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VideoItem entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGcid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAppName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPackageName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFileName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFileAbsolutePath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setModifyTime(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setFileSize(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setDuration(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(VideoItem entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(VideoItem entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
