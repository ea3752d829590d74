package cn.sybedor.android.utils;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Inserts rows into one table of a database, as many in a row as the caller needs.
 */
public class RowInserter {
    private final SQLiteDatabase mDb;
    private final String mTable;

    public RowInserter(SQLiteDatabase db, String table) {
        mDb = db;
        mTable = table;
    }

    /** Inserts the row; returns its id, or -1 when it fails. */
    public long insert(ContentValues values) {
        return mDb.insert(mTable, null, values);
    }
}
