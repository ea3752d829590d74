package cn.sybedor.android.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.sybedor.android.utils.DataTableInfo;

/**
 * The records of the file backup: each local file (volume, path, name, depth, absolute path),
 * its state, size, time and sha1 as found and as last synced, when a change was found, queued and
 * completed, the transfer and the error.
 */
class BackupDatabaseBuilder extends DataTableInfo {
    private final Context mContext;

    BackupDatabaseBuilder(String tableName, Context context) {
        super(tableName);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, "volume TEXT", "path TEXT", "account TEXT", "name TEXT", "abspath TEXT",
                "depth INTEGER DEFAULT 0", "name_type INTEGER DEFAULT 0", "state INTEGER DEFAULT 0",
                "modtime INTEGER DEFAULT 0", "size INTEGER DEFAULT 0", "sha1 TEXT", "sync_sha1 TEXT",
                "sync_modtime INTEGER DEFAULT 0", "sync_size INTEGER DEFAULT 0",
                "time_change_found INTEGER DEFAULT 0", "time_add_tran INTEGER DEFAULT 0",
                "time_complete INTEGER DEFAULT 0", "tid INTEGER DEFAULT -1", "errCode INTEGER DEFAULT 0",
                "local_path TEXT", "UNIQUE (volume, path, account)");
        createIndex(db, mTableName + "_state", "state");
    }
}
