package cn.sybedor.android.provider;

import android.database.sqlite.SQLiteDatabase;

import cn.sybedor.android.utils.DataTableInfo;

/**
 * The signed-in accounts: their tokens (and custom app credentials), the user profile, the portrait and its address.
 */
class KssUserTableBuilder extends DataTableInfo {
    KssUserTableBuilder(String tableName) {
        super(tableName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, "account TEXT NOT NULL UNIQUE", "root TEXT", "cus_token TEXT", "cus_secret TEXT",
                "token TEXT", "secret TEXT", "token_time INTEGER DEFAULT 0", "expired INTEGER DEFAULT 0",
                "user_id INTEGER DEFAULT -1", "user_name TEXT", "max_file_size INTEGER DEFAULT -1",
                "quota_total INTEGER DEFAULT -1", "quota_used INTEGER DEFAULT -1",
                "quota_recycled INTEGER DEFAULT -1", "phone_number TEXT", "e_mail TEXT",
                "portrait_url TEXT", "portrait BLOB", "loaded_portrait_url TEXT",
                "last_login_date INTEGER DEFAULT -1");
    }
}
