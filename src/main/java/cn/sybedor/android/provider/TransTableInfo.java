package cn.sybedor.android.provider;

import android.database.sqlite.SQLiteDatabase;

import cn.sybedor.android.utils.DataTableInfo;

/**
 * The transfers (uploads and downloads): from, to, account, type, state and its target, network, priority, order, sizes, speed, times, depth, ids and extras.
 */
class TransTableInfo extends DataTableInfo {
    TransTableInfo(String tableName) {
        super(tableName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, "account TEXT", "_from TEXT", "_to TEXT", "type INTEGER DEFAULT 0",
                "net_type INTEGER DEFAULT 0", "priority INTEGER DEFAULT 20", "_order INTEGER DEFAULT 0",
                "file_type INTEGER DEFAULT 0", "state INTEGER DEFAULT 0", "dest_state INTEGER DEFAULT -1",
                "error INTEGER DEFAULT 0", "speed INTEGER DEFAULT 0", "cur_size INTEGER DEFAULT 0",
                "total_size INTEGER DEFAULT 0", "finish_time INTEGER DEFAULT 0", "sha1 TEXT",
                "r_id INTEGER DEFAULT -1", "p_id INTEGER DEFAULT -1", "file_id TEXT", "extras TEXT",
                "depth_from INTEGER DEFAULT 0", "depth_to INTEGER DEFAULT 0", "exe_count INTEGER DEFAULT 0",
                "_prepared INTEGER DEFAULT 0", "create_time INTEGER DEFAULT 0");
        createIndex(db, mTableName + "_to", "_to");
        createIndex(db, mTableName + "_state", "state");
    }
}
