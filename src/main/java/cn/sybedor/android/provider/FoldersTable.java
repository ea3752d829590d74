package cn.sybedor.android.provider;

import android.database.sqlite.SQLiteDatabase;

import cn.sybedor.android.utils.DataTableInfo;

/**
 * The folders of the cloud file list: fid (the folder id the entries point to) and the folder's path (parent). Ids 1 to 3 are kept for the built-in folders: the root and the share root.
 */
class FoldersTable extends DataTableInfo {
    FoldersTable(String tableName) {
        super(tableName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + mTableName
                + " (fid INTEGER PRIMARY KEY AUTOINCREMENT, parent TEXT NOT NULL UNIQUE)");
        db.execSQL("INSERT OR IGNORE INTO " + mTableName + " (fid, parent) VALUES (1, '/')");
        db.execSQL("INSERT OR IGNORE INTO " + mTableName + " (fid, parent) VALUES (2, '"
                + KssFolder.getShareRoot() + "')");
        // user folders start after the built-in ids
        db.execSQL("UPDATE sqlite_sequence SET seq = 3 WHERE name = '" + mTableName + "' AND seq < 3");
    }
}
