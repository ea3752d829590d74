package cn.sybedor.android.provider;

import android.database.sqlite.SQLiteDatabase;

import cn.sybedor.android.utils.DataTableInfo;

/**
 * The users who share folders with the account: their code and the name shown for them.
 */
class KssShareUserTableBuilder extends DataTableInfo {
    KssShareUserTableBuilder(String tableName) {
        super(tableName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + mTableName + " (" + KssShareUser._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KssShareUser.CODE + " TEXT UNIQUE, s_user_name TEXT)");
    }
}
