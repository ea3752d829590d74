/*
 * Entry point for the schema at version 1. It registers ResponseCacheDao with greenDAO's
 * AbstractDaoMaster and hands out sessions built from the registered configurations. Its open
 * helpers create the table on a fresh database, and DropAllOpenHelper drops and recreates it on
 * upgrade.
 */
package com.cyvolio.shortvideo.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class ResponseCacheDaoMaster extends AbstractDaoMaster {
  /**
   * Used by both the master and the helpers; raising it makes DropAllOpenHelper.onUpgrade discard
   * every cached row.
   */
  public static final int SCHEMA_VERSION = 1;

  /** Creates underlying database table using DAOs. */
  public static void createAllTables(Database db, boolean ifNotExists) {
    ResponseCacheDao.createTable(db, ifNotExists);
  }

  /** Drops underlying database table using DAOs. */
  public static void dropAllTables(Database db, boolean ifExists) {
    ResponseCacheDao.dropTable(db, ifExists);
  }

  public ResponseCacheDaoMaster(SQLiteDatabase db) {
    this(new StandardDatabase(db));
  }

  public ResponseCacheDaoMaster(Database db) {
    super(db, SCHEMA_VERSION);
    // Registration fills daoConfigMap, and each session clones its ResponseCacheDao configuration
    // from that map.
    registerDaoClass(ResponseCacheDao.class);
  }

  public ResponseCacheDaoSession newSession() {
    // With a session identity scope, entities loaded by key within one session come back as the
    // same object.
    return new ResponseCacheDaoSession(db, IdentityScopeType.Session, daoConfigMap);
  }

  public ResponseCacheDaoSession newSession(IdentityScopeType type) {
    return new ResponseCacheDaoSession(db, type, daoConfigMap);
  }

  /**
   * Calls {@link #createAllTables(Database, boolean)} in {@link CreateOpenHelper#onCreate(Database)}
   */
  public static abstract class CreateOpenHelper extends DatabaseOpenHelper {
    public CreateOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
      super(context, name, factory, SCHEMA_VERSION);
    }

    @Override
    public void onCreate(Database db) {
      Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
      // false because a database that is being created cannot already hold the table.
      createAllTables(db, false);
    }
  }

  /** WARNING: Drops all tables on upgrade! */
  public static class DropAllOpenHelper extends CreateOpenHelper {
    public DropAllOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
      super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
      Log.i("greenDAO", "Upgrading schema from version " +
          oldVersion + " to " + newVersion + " by dropping all tables");

      // ifExists tolerates a missing table, and onCreate then rebuilds it empty.
      dropAllTables(db, true);

      onCreate(db);
    }
  }
}
