package cn.sybedor.android.provider;

import android.database.sqlite.SQLiteDatabase;

import cn.sybedor.android.utils.DataTableInfo;

/**
 * The entries with their path and the path of their folder (parent): a view over the entries and the folders.
 */
class FilesTable extends DataTableInfo {
    @Override
    protected boolean isView() {
        return true;
    }

    FilesTable(String tableName) {
        super(tableName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE VIEW IF NOT EXISTS " + mTableName + " AS SELECT e.*, f.parent AS parent,"
                + " (CASE WHEN f.parent = '/' THEN '/' || e.name ELSE f.parent || '/' || e.name END) AS path"
                + " FROM entities e JOIN folders f ON e.folder_id = f.fid");
    }
}
