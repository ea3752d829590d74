package cn.sybedor.android.provider.contact;

import android.database.sqlite.SQLiteDatabase;

import cn.sybedor.android.utils.DataTableInfo;

/**
 * The state of each cloud contact as last listed (remote_contact_state): cloud id, state, version and join id.
 */
class RemoteContactStateTable extends DataTableInfo {
    RemoteContactStateTable(String tableName) {
        super(tableName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, "sid TEXT UNIQUE", "state INTEGER DEFAULT 0", "version INTEGER DEFAULT 0",
                "join_id TEXT");
    }
}
