package com.cyvolio.shortvideo.provider.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for UPLOAD_ITEM, one row per upload of a local video.
 */
public class UploadItemDao extends AbstractDao<UploadItem, Long> {

    public static final String TABLENAME = "UPLOAD_ITEM";

    /**
     * Properties of entity UploadItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Gcid = new Property(1, String.class, "gcid", false, "GCID");
        public final static Property Token = new Property(2, String.class, "token", false, "TOKEN");
        public final static Property FileAbsolutePath = new Property(3, String.class, "fileAbsolutePath", false, "FILE_ABSOLUTE_PATH");
        public final static Property FileSummary = new Property(4, String.class, "fileSummary", false, "FILE_SUMMARY");
        public final static Property Title = new Property(5, String.class, "title", false, "TITLE");
        public final static Property Topic = new Property(6, String.class, "topic", false, "TOPIC");
        public final static Property UploadTime = new Property(7, Long.class, "uploadTime", false, "UPLOAD_TIME");
        public final static Property UploadProgress = new Property(8, Integer.class, "uploadProgress", false, "UPLOAD_PROGRESS");
        public final static Property UploadState = new Property(9, Integer.class, "uploadState", false, "UPLOAD_STATE");
    }

    public UploadItemDao(DaoConfig config) {
        super(config);
    }

    public UploadItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'UPLOAD_ITEM' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'GCID' TEXT," + // 1: gcid
                "'TOKEN' TEXT," + // 2: token
                "'FILE_ABSOLUTE_PATH' TEXT," + // 3: fileAbsolutePath
                "'FILE_SUMMARY' TEXT," + // 4: fileSummary
                "'TITLE' TEXT," + // 5: title
                "'TOPIC' TEXT," + // 6: topic
                "'UPLOAD_TIME' INTEGER," + // 7: uploadTime
                "'UPLOAD_PROGRESS' INTEGER," + // 8: uploadProgress
                "'UPLOAD_STATE' INTEGER );"); // 9: uploadState
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'UPLOAD_ITEM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UploadItem entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String gcid = entity.getGcid();
        if (gcid != null) {
            stmt.bindString(2, gcid);
        }

        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(3, token);
        }

        String fileAbsolutePath = entity.getFileAbsolutePath();
        if (fileAbsolutePath != null) {
            stmt.bindString(4, fileAbsolutePath);
        }

        String fileSummary = entity.getFileSummary();
        if (fileSummary != null) {
            stmt.bindString(5, fileSummary);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }

        String topic = entity.getTopic();
        if (topic != null) {
            stmt.bindString(7, topic);
        }

        Long uploadTime = entity.getUploadTime();
        if (uploadTime != null) {
            stmt.bindLong(8, uploadTime);
        }

        Integer uploadProgress = entity.getUploadProgress();
        if (uploadProgress != null) {
            stmt.bindLong(9, uploadProgress);
        }

        Integer uploadState = entity.getUploadState();
        if (uploadState != null) {
            stmt.bindLong(10, uploadState);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public UploadItem readEntity(Cursor cursor, int offset) {
        UploadItem entity = new UploadItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // gcid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // token
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fileAbsolutePath
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fileSummary
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // title
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // topic
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // uploadTime
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // uploadProgress
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9) // uploadState
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UploadItem entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGcid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setToken(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFileAbsolutePath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFileSummary(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTopic(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUploadTime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setUploadProgress(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setUploadState(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UploadItem entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(UploadItem entity) {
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
