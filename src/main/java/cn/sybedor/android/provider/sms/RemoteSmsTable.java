package cn.sybedor.android.provider.sms;

import android.database.sqlite.SQLiteDatabase;

import cn.sybedor.android.utils.DataTableInfo;

/**
 * The text messages kept in the cloud (remote_sms): the server's id, address (as sent and
 * formatted), times, contact name, type, subject and body, deleted flag, thread size, server
 * version, the device it came from and the message hash.
 */
class RemoteSmsTable extends DataTableInfo {
    RemoteSmsTable(String tableName) {
        super(tableName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, "server_id TEXT UNIQUE", "address TEXT", "format_address TEXT",
                "date INTEGER DEFAULT 0", "date_sent INTEGER DEFAULT 0", "display_name TEXT",
                "type TEXT", "subject TEXT", "body TEXT", "deleted INTEGER DEFAULT 0",
                "thread_count INTEGER DEFAULT 0", "op_version TEXT", "device_name TEXT", "imei TEXT",
                "hash INTEGER DEFAULT 0");
        createIndex(db, mTableName + "_address", "format_address");
    }
}
