package cn.sybedor.android.provider.picture;

import android.database.sqlite.SQLiteDatabase;

import cn.sybedor.android.utils.DataTableInfo;

/**
 * The places of geo codes (geo_cache): street number, street, district, city, province and when it was fetched.
 */
class GeoCacheKey extends DataTableInfo {
    GeoCacheKey(String tableName) {
        super(tableName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, "geo TEXT UNIQUE", "street_num TEXT", "street TEXT", "district TEXT", "city TEXT",
                "province TEXT", "update_time INTEGER DEFAULT 0");
    }
}
