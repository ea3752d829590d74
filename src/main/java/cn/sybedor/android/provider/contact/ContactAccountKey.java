package cn.sybedor.android.provider.contact;

import android.database.sqlite.SQLiteDatabase;

import cn.sybedor.android.utils.DataTableInfo;

/**
 * The phone accounts whose contacts are synced (contact_account): name, type, data set and state.
 */
class ContactAccountKey extends DataTableInfo {
    ContactAccountKey(String tableName) {
        super(tableName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, "account_name TEXT", "account_type TEXT", "data_set TEXT", "state INTEGER DEFAULT 0",
                "UNIQUE (account_name, account_type, data_set)");
    }
}
