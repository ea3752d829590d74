package cn.sybedor.android.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Writes and reads the rows of a service's own tables; backed by an SQLiteDatabase.
 */
public class DbOperator {
    private final SQLiteDatabase mDb;

    public DbOperator(SQLiteDatabase db) {
        mDb = db;
    }

    public SQLiteDatabase getDatabase() {
        return mDb;
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return mDb.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String where, String[] whereArgs) {
        return mDb.update(table, values, where, whereArgs);
    }

    public int delete(String table, String where, String[] whereArgs) {
        return mDb.delete(table, where, whereArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        return mDb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String orderBy) {
        return mDb.query(table, columns, selection, selectionArgs, null, null, orderBy);
    }
}
