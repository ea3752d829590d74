package cn.sybedor.android.provider.picture;

import android.database.sqlite.SQLiteDatabase;

import cn.sybedor.android.utils.DataTableInfo;

/**
 * The pictures on the phone with their place, time and ratio (local_picture_view).
 */
class LocalPictureViewKey extends DataTableInfo {
    LocalPictureViewKey(String tableName) {
        super(tableName);
    }

    @Override
    protected boolean isView() {
        return true;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE VIEW IF NOT EXISTS " + mTableName + " AS SELECT p.*, g.street_num AS street_num, g.street AS street, g.district AS district,"
                + " g.city AS city, g.province AS province,"
                + " (CASE WHEN p.stime > 0 THEN p.stime ELSE p.mtime END) AS time,"
                + " (CASE WHEN p.height > 0 THEN CAST(p.width AS REAL) / p.height ELSE 0 END) AS ratio"
                + " FROM local_picture p LEFT OUTER JOIN geo_cache g ON p.geo = g.geo");
    }
}
