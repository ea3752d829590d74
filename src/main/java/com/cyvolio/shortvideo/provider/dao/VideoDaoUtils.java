package com.cyvolio.shortvideo.provider.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the app's video database once and keeps one shared session for the sub-providers.
 */
public class VideoDaoUtils {

    private static final String DB_NAME = "shortvideo.db";

    private static DaoSession sDaoSession;

    public static synchronized DaoSession getDaoSession(Context context) {
        if (sDaoSession == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME, null);
            SQLiteDatabase db = helper.getWritableDatabase();
            sDaoSession = new DaoMaster(db).newSession();
        }
        return sDaoSession;
    }
}
