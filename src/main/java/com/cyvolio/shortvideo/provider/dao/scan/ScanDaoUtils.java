/*
 * Builds the scan database's DaoSession on first use and hands the same instance to every later
 * caller. DB_VERSION is the version given to SQLiteAssetHelper and is separate from
 * DaoMaster.SCHEMA_VERSION.
 */
package com.cyvolio.shortvideo.provider.dao.scan;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class ScanDaoUtils {

    private static DaoSession sDaoSession;

    private static final String DB_NAME = "scan.db";

    private static final int DB_VERSION = 16;

    /** Opens the bundled asset database once and keeps a shared session. */
    public static synchronized DaoSession getDaoSession(Context context) {
        // synchronized so concurrent first calls create only one session; later calls ignore the
        // context.
        if (sDaoSession == null) {
            SQLiteAssetHelper helper = new SQLiteAssetHelper(context, DB_NAME, null, DB_VERSION);
            SQLiteDatabase db = helper.getWritableDatabase();
            DaoMaster daoMaster = new DaoMaster(db);
            sDaoSession = daoMaster.newSession();
        }
        return sDaoSession;
    }
}
