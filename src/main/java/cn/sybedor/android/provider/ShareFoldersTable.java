package cn.sybedor.android.provider;

import android.database.sqlite.SQLiteDatabase;

import cn.sybedor.android.utils.DataTableInfo;

/**
 * The folders shared with the account: the code of the user who shares it, the folder's remote
 * path and its local name.
 */
class ShareFoldersTable extends DataTableInfo {
    ShareFoldersTable(String tableName) {
        super(tableName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, "s_user_code TEXT", "rpath TEXT", "lpath TEXT", "UNIQUE (s_user_code, rpath)");
    }
}
