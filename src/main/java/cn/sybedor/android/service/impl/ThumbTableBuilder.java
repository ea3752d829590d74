package cn.sybedor.android.service.impl;

import android.database.sqlite.SQLiteDatabase;

import cn.sybedor.android.utils.TableBuilder;

/**
 * The thumbnails in the thumbnail cache (thumbInfo): the file's sha1 and when its thumbnail was
 * last used.
 */
class ThumbTableBuilder extends TableBuilder {
    ThumbTableBuilder(String tableName) {
        super(tableName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, "sha1 TEXT", "access_time INTEGER DEFAULT 0");
        createIndex(db, mTableName + "_sha1", "sha1");
    }
}
