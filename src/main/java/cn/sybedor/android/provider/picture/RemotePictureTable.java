package cn.sybedor.android.provider.picture;

import android.database.sqlite.SQLiteDatabase;

import cn.sybedor.android.utils.DataTableInfo;

/**
 * The pictures in the cloud (remote_picture): file id, path, version, depth and the picture details.
 */
class RemotePictureTable extends DataTableInfo {
    RemotePictureTable(String tableName) {
        super(tableName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, "fid INTEGER DEFAULT -1", "path TEXT UNIQUE", "opver INTEGER DEFAULT 0",
                "depth INTEGER DEFAULT 0", "sha1 TEXT", "width INTEGER DEFAULT 0", "height INTEGER DEFAULT 0", "mtime INTEGER DEFAULT 0",
                "stime INTEGER DEFAULT 0", "geo TEXT", "gps_x REAL", "gps_y REAL", "exif TEXT",
                "fav INTEGER DEFAULT 0", "tags TEXT");
    }
}
