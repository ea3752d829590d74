package cn.sybedor.android.provider.sms;

import android.database.sqlite.SQLiteDatabase;

import cn.sybedor.android.utils.DataTableInfo;

/**
 * The upload state of the phone's messages (sms_sync): the message id, the server's id, the
 * state, the message as JSON and its hash.
 */
class SmsSyncTable extends DataTableInfo {
    SmsSyncTable(String tableName) {
        super(tableName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, "sms_id INTEGER UNIQUE", "server_id TEXT", "state INTEGER DEFAULT 0", "json TEXT",
                "hash INTEGER DEFAULT 0");
    }
}
