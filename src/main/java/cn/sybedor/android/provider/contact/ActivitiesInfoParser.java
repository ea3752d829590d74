package cn.sybedor.android.provider.contact;

import android.database.sqlite.SQLiteDatabase;

import cn.sybedor.android.utils.DataTableInfo;

/**
 * The index of contact data for finding duplicates (dup_index): the data row (did), its contact (cid), the kind of data and the text to match.
 */
class ActivitiesInfoParser extends DataTableInfo {
    ActivitiesInfoParser(String tableName) {
        super(tableName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, "did INTEGER", "cid INTEGER", "type INTEGER", "match TEXT");
        createIndex(db, mTableName + "_match", "type", "match");
    }
}
