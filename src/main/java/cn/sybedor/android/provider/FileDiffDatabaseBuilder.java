package cn.sybedor.android.provider;

import android.database.sqlite.SQLiteDatabase;

import cn.sybedor.android.utils.DataTableInfo;

/**
 * The local changes of files still to be sent: path, account, state, modification time and the transfer that sends it.
 */
class FileDiffDatabaseBuilder extends DataTableInfo {
    FileDiffDatabaseBuilder(String tableName) {
        super(tableName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, "path TEXT", "account TEXT", "state INTEGER DEFAULT 0", "modtime INTEGER DEFAULT 0",
                "trans_id INTEGER DEFAULT -1", "UNIQUE (path, account)");
    }
}
