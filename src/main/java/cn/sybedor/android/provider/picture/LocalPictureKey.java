package cn.sybedor.android.provider.picture;

import android.database.sqlite.SQLiteDatabase;

import cn.sybedor.android.utils.DataTableInfo;

/**
 * The pictures on the phone (local_picture): path, the cloud path it is backed up to and the picture details.
 */
class LocalPictureKey extends DataTableInfo {
    LocalPictureKey(String tableName) {
        super(tableName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, "path TEXT UNIQUE", "remote_path TEXT", "sha1 TEXT", "width INTEGER DEFAULT 0", "height INTEGER DEFAULT 0", "mtime INTEGER DEFAULT 0",
                "stime INTEGER DEFAULT 0", "geo TEXT", "gps_x REAL", "gps_y REAL", "exif TEXT",
                "fav INTEGER DEFAULT 0", "tags TEXT");
    }
}
