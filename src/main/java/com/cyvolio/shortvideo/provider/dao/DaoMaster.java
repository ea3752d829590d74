package com.cyvolio.shortvideo.provider.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Entry point for the video database schema: registers its DAOs and creates sessions over one
 * database.
 */
public class DaoMaster extends AbstractDaoMaster {

    public static final int SCHEMA_VERSION = 1;

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(VideoItemDao.class);
        registerDaoClass(UploadItemDao.class);
        registerDaoClass(CommentLikeDao.class);
        registerDaoClass(VideoLikeDao.class);
        registerDaoClass(VideoLikeCountDao.class);
        registerDaoClass(ResponseCacheDao.class);
    }

    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        VideoItemDao.createTable(db, ifNotExists);
        UploadItemDao.createTable(db, ifNotExists);
        CommentLikeDao.createTable(db, ifNotExists);
        VideoLikeDao.createTable(db, ifNotExists);
        VideoLikeCountDao.createTable(db, ifNotExists);
        ResponseCacheDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        VideoItemDao.dropTable(db, ifExists);
        UploadItemDao.dropTable(db, ifExists);
        CommentLikeDao.dropTable(db, ifExists);
        VideoLikeDao.dropTable(db, ifExists);
        VideoLikeCountDao.dropTable(db, ifExists);
        ResponseCacheDao.dropTable(db, ifExists);
    }

    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
