package cn.sybedor.android.provider.calllog;

import android.database.sqlite.SQLiteDatabase;

import cn.sybedor.android.utils.DataTableInfo;

/**
 * The call log kept for the cloud backup (calls): the server's id, number, time, duration, type,
 * name and number label, contact, number type, country, deleted flag and server version.
 */
class CallTableDef extends DataTableInfo {
    CallTableDef(String tableName) {
        super(tableName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, "server_id INTEGER DEFAULT -1", "number TEXT", "date INTEGER DEFAULT 0",
                "duration INTEGER DEFAULT 0", "type TEXT", "name TEXT", "number_label TEXT",
                "contact_id INTEGER DEFAULT -1", "number_type TEXT", "countryiso TEXT",
                "is_deleted INTEGER DEFAULT 0", "op_version TEXT", "UNIQUE (number, date, type)");
    }
}
