package cn.sybedor.android.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens a provider's database and makes or upgrades its tables from their schemas.
 */
public class KssDatabaseHelper extends SQLiteOpenHelper {

    private final DataTableInfo[] mTables;

    public KssDatabaseHelper(Context context, String name, int version, DataTableInfo... tables) {
        super(context, name, null, version);
        mTables = tables == null ? new DataTableInfo[0] : tables;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (DataTableInfo table : mTables) {
            table.onCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (DataTableInfo table : mTables) {
            table.onUpgrade(db, oldVersion, newVersion);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (DataTableInfo table : mTables) {
            table.drop(db);
            table.onCreate(db);
        }
    }
}
