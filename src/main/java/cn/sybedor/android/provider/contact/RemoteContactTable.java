package cn.sybedor.android.provider.contact;

import android.database.sqlite.SQLiteDatabase;

import cn.sybedor.android.utils.DataTableInfo;

/**
 * The contacts kept in the cloud (remote_contact): cloud id, source id, state, account, display name, summary, photo address and sha1, version, join id, the contact as JSON and visibility.
 */
class RemoteContactTable extends DataTableInfo {
    RemoteContactTable(String tableName) {
        super(tableName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, "sid TEXT UNIQUE", "source_id TEXT", "state INTEGER DEFAULT 0", "account_name TEXT",
                "account_type TEXT", "data_set TEXT", "account_source_id TEXT", "display_name TEXT",
                "summary_info TEXT", "photo_url TEXT", "photo_sha1 TEXT", "version INTEGER DEFAULT 0",
                "join_id TEXT", "json TEXT", "visible INTEGER DEFAULT 1");
    }
}
