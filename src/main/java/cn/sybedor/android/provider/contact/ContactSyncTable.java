package cn.sybedor.android.provider.contact;

import android.database.sqlite.SQLiteDatabase;

import cn.sybedor.android.utils.DataTableInfo;

/**
 * The sync state of each local contact (contact_sync): its contact and raw contact ids, account, source id, the cloud id (sid), versions, data digest, photo version and sha1, state, visibility, display name and the raw contact it is joined to.
 */
class ContactSyncTable extends DataTableInfo {
    ContactSyncTable(String tableName) {
        super(tableName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, "cid INTEGER", "raw_cid INTEGER", "account_name TEXT", "account_type TEXT",
                "data_set TEXT", "source_id TEXT", "sid TEXT", "hash TEXT", "cver INTEGER DEFAULT 0",
                "data_info TEXT", "photo_ver TEXT", "photo_sha1 TEXT", "state INTEGER DEFAULT 0",
                "visible INTEGER DEFAULT 1", "join_id TEXT", "display_name TEXT",
                "join_raw_cid INTEGER DEFAULT 0", "join_source_id TEXT");
        createIndex(db, mTableName + "_raw_cid", "raw_cid");
        createIndex(db, mTableName + "_sid", "sid");
    }
}
