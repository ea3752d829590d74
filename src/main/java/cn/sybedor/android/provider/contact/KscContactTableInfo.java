package cn.sybedor.android.provider.contact;

import android.database.sqlite.SQLiteDatabase;

import cn.sybedor.android.utils.DataTableInfo;

/**
 * The full data of cloud contacts by version (ksc_contact_data): cloud id and version, source id, deleted flag, account, display name, summary, photo, join id, JSON and visibility.
 */
class KscContactTableInfo extends DataTableInfo {
    KscContactTableInfo(String tableName) {
        super(tableName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, "server_id_and_version TEXT UNIQUE", "sid TEXT", "source_id TEXT",
                "deleted INTEGER DEFAULT 0", "account_name TEXT", "account_type TEXT", "data_set TEXT",
                "account_source_id TEXT", "display_name TEXT", "summary_info TEXT", "photo_url TEXT",
                "photo_sha1 TEXT", "version INTEGER DEFAULT 0", "join_id TEXT", "json TEXT",
                "visible INTEGER DEFAULT 1");
        createIndex(db, mTableName + "_sid", "sid", "version");
    }
}
