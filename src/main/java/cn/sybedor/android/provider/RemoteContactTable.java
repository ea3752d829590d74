package cn.sybedor.android.provider;

import android.database.sqlite.SQLiteDatabase;

import cn.sybedor.android.utils.DataTableInfo;

/**
 * The sync tasks of the file list (kss_file_task): a path, the task type and extra, when the task ran and was updated, and whether it succeeded.
 */
class RemoteContactTable extends DataTableInfo {
    RemoteContactTable(String tableName) {
        super(tableName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, "path TEXT", "type INTEGER", "extra TEXT", "task_time INTEGER DEFAULT 0",
                "update_time INTEGER DEFAULT 0", "success INTEGER DEFAULT 0", "UNIQUE (path, type, extra)");
    }
}
