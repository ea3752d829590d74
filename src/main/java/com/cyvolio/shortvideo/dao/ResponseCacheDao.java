/*
 * Maps ResponseCache objects to the RESPONSE_CACHE SQLite table for greenDAO's AbstractDao, which
 * calls these hooks. bindValues writes the fields into statement parameters 1 to 4, readKey and
 * readEntity rebuild them from cursor columns starting at an offset, and updateKeyAfterInsert
 * stores the new row id on the entity. Column positions must agree across Properties, createTable,
 * the bind calls and the cursor reads. ResponseCacheDaoMaster calls the static createTable and
 * dropTable.
 */
package com.cyvolio.shortvideo.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ResponseCacheDao extends AbstractDao<ResponseCache, Long> {

  public static final String TABLENAME = "RESPONSE_CACHE";

  /**
   * Properties of entity ResponseCache.<br/> Can be used for QueryBuilder and for referencing column
   * names.
   */
  public static class Properties {
    /**
     * The first argument is the column position that the cursor offsets below rely on; only id is
     * flagged as the primary key, stored in the _id column.
     */
    public final static Property id = new Property(0, Long.class, "id", true, "_id");
    public final static Property cacheKey = new Property(1, String.class, "cacheKey", false, "CACHE_KEY");
    public final static Property responseJson = new Property(2, String.class, "responseJson", false, "RESPONSE_JSON");
    public final static Property timestamp = new Property(3, long.class, "timestamp", false, "TIMESTAMP");
  }


  public ResponseCacheDao(DaoConfig config, ResponseCacheDaoSession daoSession) {
    super(config, daoSession);
  }

  /**
   * Creates the underlying database table.
   */
  public static void createTable(Database db, boolean ifNotExists) {
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    // CACHE_KEY is UNIQUE, so inserting a second row with the same non-null key breaks the
    // constraint, and TIMESTAMP is NOT NULL to match the primitive long field.
    db.execSQL("CREATE TABLE " + constraint + "\"RESPONSE_CACHE\" (" + //
        "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
        "\"CACHE_KEY\" TEXT UNIQUE ," + // 1: cacheKey
        "\"RESPONSE_JSON\" TEXT," + // 2: responseJson
        "\"TIMESTAMP\" INTEGER NOT NULL );"); // 3: timestamp
  }

  /**
   * Drops the underlying database table.
   */
  public static void dropTable(Database db, boolean ifExists) {
    String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RESPONSE_CACHE\"";
    db.execSQL(sql);
  }

  /**
   * @inheritdoc
   */
  @Override
  protected final void bindValues(DatabaseStatement stmt, ResponseCache entity) {
    // Bindings are cleared first so values from a previously bound entity cannot remain; a null
    // field is then left unbound and stored as NULL, which lets AUTOINCREMENT choose the id.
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

  /**
   * @inheritdoc
   */
  @Override
  protected final void bindValues(SQLiteStatement stmt, ResponseCache entity) {
    // Same binding as the DatabaseStatement overload, for the platform SQLiteStatement type; both
    // must stay identical.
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

  /**
   * @inheritdoc
   */
  @Override
  public Long readKey(Cursor cursor, int offset) {
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }

  /**
   * @inheritdoc
   */
  @Override
  public ResponseCache readEntity(Cursor cursor, int offset) {
    // Columns are read at offset plus the property position, so with offset 2 the timestamp comes
    // from column 5; NULL text becomes a null field, and the timestamp needs no null check because
    // its column is NOT NULL.
    ResponseCache entity = new ResponseCache( //
        cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
        cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // cacheKey
        cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // responseJson
        cursor.getLong(offset + 3) // timestamp
    );
    return entity;
  }
   
  /**
   * @inheritdoc
   */
  @Override
  public void readEntity(Cursor cursor, ResponseCache entity, int offset) {
    // Refills an existing entity in place, using the same column mapping as the constructor path
    // above.
    entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setCacheKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    entity.setResponseJson(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    entity.setTimestamp(cursor.getLong(offset + 3));
  }
  
  /**
   * @inheritdoc
   */
  @Override
  protected final Long updateKeyAfterInsert(ResponseCache entity, long rowId) {
    // Because _id is INTEGER PRIMARY KEY, the SQLite row id and the key are the same value, and
    // after this call hasKey returns true.
    entity.setId(rowId);
    return rowId;
  }
  
  /**
   * @inheritdoc
   */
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
  public boolean hasKey(ResponseCache entity) {
    return entity.getId() != null;
  }

  /** @inheritdoc */
  @Override
  protected final boolean isEntityUpdateable() {
    return true;
  }
  
}
