package cn.sybedor.android.provider.picture;

import android.database.sqlite.SQLiteDatabase;

import cn.sybedor.android.utils.DataTableInfo;

/**
 * The account's pictures as the album shows them (picture): the cloud file and its path and depth, the local copy, and the picture details.
 */
class PictureKey extends DataTableInfo {
    PictureKey(String tableName) {
        super(tableName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, "local_id INTEGER DEFAULT -1", "fid INTEGER DEFAULT -1", "path TEXT", "local_path TEXT",
                "opver INTEGER DEFAULT 0", "depth INTEGER DEFAULT 0", "sha1 TEXT", "width INTEGER DEFAULT 0", "height INTEGER DEFAULT 0", "mtime INTEGER DEFAULT 0",
                "stime INTEGER DEFAULT 0", "geo TEXT", "gps_x REAL", "gps_y REAL", "exif TEXT",
                "fav INTEGER DEFAULT 0", "tags TEXT");
        createIndex(db, mTableName + "_path", "path");
    }
}
