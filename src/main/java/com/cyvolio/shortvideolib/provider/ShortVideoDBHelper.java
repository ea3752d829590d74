/*
 * Opens the SQLite database holding the upload and video item tables and creates both when the
 * database is first made.
 */
package com.cyvolio.shortvideolib.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ShortVideoDBHelper extends SQLiteOpenHelper {
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open.
     */
    private static final int DB_VERSION = 2;

    public ShortVideoDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Dropping both tables first lets onUpgrade reuse this method to rebuild them.
        db.execSQL("DROP TABLE IF EXISTS UPLOAD_ITEM");
        db.execSQL("DROP TABLE IF EXISTS VIDEO_ITEM");
        String createUploadItem = "CREATE TABLE 'UPLOAD_ITEM' ('" +
                "_id' INTEGER PRIMARY KEY AUTOINCREMENT ,'" +
                "GCID' TEXT,'" +
                "TOKEN' TEXT,'" +
                "FILE_ABSOLUTE_PATH' TEXT,'" +
                "FILE_SUMMARY' TEXT,'" +
                "TITLE' TEXT,'" +
                "TOPIC' TEXT,'" +
                "UPLOAD_TIME' INTEGER,'" +
                "UPLOAD_PROGRESS' INTEGER,'" +
                "UPLOAD_STATE' INTEGER);";

        String createVideoItem = "CREATE TABLE 'VIDEO_ITEM' ('" +
                "_id' INTEGER PRIMARY KEY AUTOINCREMENT ,'" +
                "GCID' TEXT,'" +
                "APP_NAME' TEXT,'" +
                "PACKAGE_NAME' TEXT,'" +
                "FILE_NAME' TEXT,'" +
                "FILE_ABSOLUTE_PATH' TEXT,'" +
                "MODIFY_TIME' INTEGER,'" +
                "FILE_SIZE' INTEGER,'" +
                "DURATION' INTEGER,'" +
                "MUSIC_ID' INTEGER);";
        db.execSQL(createUploadItem);
        db.execSQL(createVideoItem);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change rebuilds both tables empty, discarding every stored row.
        onCreate(db);
    }
}
