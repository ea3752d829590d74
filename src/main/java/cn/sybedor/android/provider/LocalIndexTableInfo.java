package cn.sybedor.android.provider;

import android.database.sqlite.SQLiteDatabase;

import cn.sybedor.android.utils.DataTableBuilder;

/**
 * The index of local files: path, modification time, sha1, size and when it was last checked.
 */
class LocalIndexTableInfo extends DataTableBuilder {
    LocalIndexTableInfo(String tableName) {
        super(tableName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, "path TEXT NOT NULL UNIQUE", "modtime INTEGER DEFAULT 0", "sha1 TEXT",
                "size INTEGER DEFAULT 0", "checktime INTEGER DEFAULT 0");
        createIndex(db, mTableName + "_sha1", "sha1");
    }
}
