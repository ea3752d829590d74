package cn.sybedor.android.service.impl;

import android.database.sqlite.SQLiteDatabase;

import cn.sybedor.android.utils.Builder;

/**
 * The table of local files known to the file service (localInfo): type, path, remote path, sha1,
 * modification time and size.
 */
class LocalFileBuilder extends Builder {
    LocalFileBuilder(String tableName) {
        super(tableName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, "type INTEGER DEFAULT 0", "path TEXT UNIQUE", "remote TEXT", "sha1 TEXT",
                "modtime INTEGER DEFAULT 0", "size INTEGER DEFAULT 0");
    }
}
