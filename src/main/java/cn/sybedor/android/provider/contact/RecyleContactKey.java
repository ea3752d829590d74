package cn.sybedor.android.provider.contact;

import android.database.sqlite.SQLiteDatabase;

import cn.sybedor.android.utils.DataTableInfo;

/**
 * The contacts deleted in the cloud and kept in its recycle bin (recyle_contact): recycle id, cloud id, version and when they were deleted.
 */
class RecyleContactKey extends DataTableInfo {
    RecyleContactKey(String tableName) {
        super(tableName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, "recycle_id TEXT UNIQUE", "server_id TEXT", "version INTEGER DEFAULT 0",
                "deleted_time INTEGER DEFAULT 0");
    }
}
