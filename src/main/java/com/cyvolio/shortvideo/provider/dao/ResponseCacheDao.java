package com.cyvolio.shortvideo.provider.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.cyvolio.shortvideo.dao.ResponseCache;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for RESPONSE_CACHE in the video database: one cached JSON reply per cache key.
 */
public class ResponseCacheDao extends AbstractDao<ResponseCache, Long> {

    public static final String TABLENAME = "RESPONSE_CACHE";

    /**
     * Properties of entity ResponseCache.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CacheKey = new Property(1, String.class, "cacheKey", false, "CACHE_KEY");
        public final static Property ResponseJson = new Property(2, String.class, "responseJson", false, "RESPONSE_JSON");
        public final static Property Timestamp = new Property(3, long.class, "timestamp", false, "TIMESTAMP");
    }

    public ResponseCacheDao(DaoConfig config) {
        super(config);
    }

    public ResponseCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'RESPONSE_CACHE' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'CACHE_KEY' TEXT," + // 1: cacheKey
                "'RESPONSE_JSON' TEXT," + // 2: responseJson
                "'TIMESTAMP' INTEGER NOT NULL );"); // 3: timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RESPONSE_CACHE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ResponseCache entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String cacheKey = entity.getCacheKey();
        if (cacheKey != null) {
            stmt.bindString(2, cacheKey);
        }

        String responseJson = entity.getResponseJson();
        if (responseJson != null) {
            stmt.bindString(3, responseJson);
        }
        stmt.bindLong(4, entity.getTimestamp());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public ResponseCache readEntity(Cursor cursor, int offset) {
        ResponseCache entity = new ResponseCache( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // cacheKey
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // responseJson
            cursor.getLong(offset + 3) // timestamp
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ResponseCache entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCacheKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setResponseJson(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTimestamp(cursor.getLong(offset + 3));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ResponseCache entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ResponseCache entity) {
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
